package com.solsatra.android.GloftMC4M;

import javax.microedition.lcdui.Graphics;

/**
 * The touch input engine: touch zones on the 800x480 screen
 * that act as keys. A press in a zone presses its J2ME key on the game, the release lets it go.
 * The two soft keys sit in the bottom corners (zones 12 and 13, as the game draws them).
 */
public final class Chance {
    /** Key channel that isKeyHeld reads as "any key". */
    public static final int ANY_KEY = 10000;
    private static final int ZONES = 21;
    /** The zone of the menu button or widget under the touch. */
    private static final int MENU_ZONE = ZONES - 1;

    public static Chance instance;
    private final GLLib game;
    /** The game sets -1 on pause and resume: update() then lets go of every touch. */
    public int state;
    public int touchX, touchY;
    /** 1 press, 0 drag, 2 release (set by the game before update or onTouch). */
    public int touchState = -1;
    /** Zone rectangles {x, y, w, h, J2ME key code}; w 0 for an unused zone. */
    private final int[][] zones = new int[ZONES][];
    private int heldZone = -1;
    /** The key the held zone pressed. */
    private int heldKey;
    private int tappedZones;

    private Chance(GLLib game) {
        this.game = game;
        zones[12] = new int[] {0, 400, 140, 80, -6};
        zones[13] = new int[] {660, 400, 140, 80, -7};
        zones[MENU_ZONE] = new int[5];
    }

    public static Chance create(GLLib game) {
        return instance = new Chance(game);
    }

    /** A position on the host's view as a position on the 800x480 screen. */
    public static int[] convertCoords(int x, int y) {
        return new int[] {x * GLLib.SCREEN_WIDTH / GLLib.viewWidth, y * GLLib.SCREEN_HEIGHT / GLLib.viewHeight};
    }

    private int zoneAt(int x, int y) {
        if (ScreenController.currentScreen == 10) {
            return hudZoneAt(x, y);
        }
        for (int i = 0; i < MENU_ZONE; i++) {
            if (zoneAt(x, y, zones[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * In the gameplay screen the zones are the HUD's buttons (Actor.uiLayout rows: [0] key, [2] [3]
     * centre, [4] [5] size) that the HUD mode (ScreenController.hudMode) draws: the pad, fire,
     * grenade, action, the roll toward the facing side and pause; "go on" in mode 5; the arrows,
     * fire and swap of the scope and turret views (7, 9-11).
     */
    private static int hudZoneAt(int x, int y) {
        int mode = ScreenController.hudMode;
        boolean left = Actor.player != null && Actor.player.isFacingLeft();
        for (int i = 0; i < ZONES; i++) {
            int[] e = Actor.uiLayout[i];
            boolean shown = mode == 7 || mode >= 9 ? i >= 12 && i <= 17 : i <= 8 && (i != 7 || mode == 5) && i != (left ? 6 : 5);
            if (shown && (e[0] != 0 || i == 0) && Math.abs(x - e[2]) * 2 < e[4] && Math.abs(y - e[3]) * 2 < e[5]) {
                return i;
            }
        }
        return -1;
    }

    /** The key of a zone: the pad presses the direction of the touch from its centre ('4' '6' '2' '8'). */
    private int keyOf(int zone) {
        if (ScreenController.currentScreen != 10) {
            return zones[zone][4];
        }
        int[] e = Actor.uiLayout[zone];
        if (zone != 0) {
            return e[0];
        }
        int dx = touchX - e[2], dy = touchY - e[3];
        return Math.abs(dx) > Math.abs(dy) ? (dx < 0 ? '4' : '6') : dy < 0 ? '2' : '8';
    }

    private static boolean zoneAt(int x, int y, int[] z) {
        return z != null && x >= z[0] && x < z[0] + z[2] && y >= z[1] && y < z[1] + z[3];
    }

    /**
     * Per frame: a press or drag moves the held zone (and its key) to the one under the touch.
     * Off the gameplay screen, where no fixed zone lies, the menu actor under the touch is the
     * last zone (Actor.touchMenu).
     */
    public void update() {
        if (state == -1) {
            release();
            state = 0;
        }
        if (touchState == 1 || touchState == 0) {
            int zone = zoneAt(touchX, touchY);
            if (zone < 0 && ScreenController.currentScreen != 10 && (heldZone == MENU_ZONE
                    && zoneAt(touchX, touchY, zones[MENU_ZONE]) || Actor.touchMenu(touchX, touchY, zones[MENU_ZONE]) != null)) {
                zone = MENU_ZONE;
            }
            int key = zone >= 0 ? keyOf(zone) : 0;
            if (zone != heldZone || key != heldKey) {
                release();
                if (zone >= 0) {
                    heldZone = zone;
                    heldKey = key;
                    game.keyPressed(key);
                }
            }
        }
        // The gameplay screen draws the pad while a touch holds it.
        if (ScreenController.currentScreen == 10) {
            ScreenController.busy = heldZone == 0;
        }
    }

    /** A touch ends at (x, y): the held zone's key is let go and the zone counts as tapped. */
    public void onTouch(int x, int y, int touchState) {
        if (heldZone >= 0 && heldZone == zoneAt(x, y)) {
            tappedZones |= 1 << heldZone;
        }
        release();
    }

    private void release() {
        if (heldZone >= 0) {
            game.keyReleased(heldKey);
            heldZone = -1;
        }
    }

    /**
     * Key channel of a J2ME key code, as the HUD asks for them: '0'-'9' 0-9, '#' 10, '*' 11, the
     * soft keys -6 and -7 12 and 13, fire -5 14, the rolls 1009 and 1010 15 and 16, up, down, left
     * and right 17-20.
     */
    private static int channelOf(int keyCode) {
        if (keyCode >= '0' && keyCode <= '9') {
            return keyCode - '0';
        }
        switch (keyCode) {
            case '#': return 10;
            case '*': return 11;
            case -6: return 12;
            case -7: return 13;
            case -5: return 14;
            case 1009: return 15;
            case 1010: return 16;
            default: return keyCode <= -1 && keyCode >= -4 ? 16 - keyCode : -1;
        }
    }

    public boolean isButtonPressed(int zone) {
        return heldZone == zone;
    }

    /** The key on channel is held by a touch; ANY_KEY asks for any key. */
    public boolean isKeyDown(int channel) {
        return heldZone >= 0 && (channel == ANY_KEY || channelOf(heldKey) == channel);
    }

    /** Channel of the key a touch holds, -1 for none. */
    public static int getHeldKey() {
        return instance == null || instance.heldZone < 0 ? -1 : channelOf(instance.heldKey);
    }

    /** Zone was tapped (pressed and let go inside it) since the last reset. */
    public boolean isTapped(int zone) {
        return (tappedZones & (1 << zone)) != 0;
    }

    /** Lets go of every touch. */
    public void reset() {
        release();
        touchState = -1;
        tappedZones = 0;
    }

    /** Marks the held zone on the screen. */
    public static void drawAll() {
        // The gameplay HUD draws its pressed buttons itself.
        if (instance != null && instance.heldZone >= 0 && ScreenController.currentScreen != 10) {
            int[] z = instance.zones[instance.heldZone];
            Graphics g = GLLib.screenGraphics;
            int saved = g.getColor();
            g.setColor(0x40FFFFFF);
            g.D(z[0], z[1], z[2], z[3]);
            g.setColor(saved);
        }
    }

    /** Keeps record id of the game's save data. */
    public void writeRecord(byte[] data, int id) {
        GLLib.writeRecord("MC4M_" + id, data, null);
    }
}
