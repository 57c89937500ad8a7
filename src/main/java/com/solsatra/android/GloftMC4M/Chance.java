package com.solsatra.android.GloftMC4M;

import javax.microedition.lcdui.Graphics;

/**
 * The touch input engine (the game also calls it InputEngine): touch zones on the 800x480 screen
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
        for (int i = 0; i < MENU_ZONE; i++) {
            if (zoneAt(x, y, zones[i])) {
                return i;
            }
        }
        return -1;
    }

    private static boolean zoneAt(int x, int y, int[] z) {
        return z != null && x >= z[0] && x < z[0] + z[2] && y >= z[1] && y < z[1] + z[3];
    }

    /**
     * Per frame: a press or drag moves the held zone (and its key) to the one under the touch.
     * Where no fixed zone lies, the menu actor under the touch is the last zone (Actor.touchMenu).
     */
    public void update() {
        if (state == -1) {
            release();
            state = 0;
        }
        if (touchState == 1 || touchState == 0) {
            int zone = zoneAt(touchX, touchY);
            if (zone < 0 && (heldZone == MENU_ZONE && zoneAt(touchX, touchY, zones[MENU_ZONE])
                    || Actor.touchMenu(touchX, touchY, zones[MENU_ZONE]) != null)) {
                zone = MENU_ZONE;
            }
            if (zone != heldZone) {
                release();
                if (zone >= 0) {
                    heldZone = zone;
                    game.keyPressed(zones[zone][4]);
                }
            }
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
            game.keyReleased(zones[heldZone][4]);
            heldZone = -1;
        }
    }

    /** Key channel of a J2ME key code: '0'-'9' 0-9, -1..-8 10-17, '*' 18, '#' 19. */
    private static int channelOf(int keyCode) {
        if (keyCode >= '0' && keyCode <= '9') {
            return keyCode - '0';
        }
        if (keyCode <= -1 && keyCode >= -8) {
            return 9 - keyCode;
        }
        return keyCode == '*' ? 18 : keyCode == '#' ? 19 : -1;
    }

    public boolean isButtonPressed(int zone) {
        return heldZone == zone;
    }

    /** The key on channel is held by a touch; ANY_KEY asks for any key. */
    public boolean isKeyDown(int channel) {
        return heldZone >= 0 && (channel == ANY_KEY || channelOf(zones[heldZone][4]) == channel);
    }

    /** Channel of the key a touch holds, -1 for none. */
    public static int getHeldKey() {
        return instance == null || instance.heldZone < 0 ? -1 : channelOf(instance.zones[instance.heldZone][4]);
    }

    /** Zone was tapped (pressed and let go inside it) since the last reset. */
    public boolean isFlagSet(int zone) {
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
        if (instance != null && instance.heldZone >= 0) {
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
