package com.solsatra.android.GloftMC4M;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(GameTestRunner.class)
public class EngineTest {
    /** The smallest game: it draws what a test hands it. */
    static class Game extends GLLib {
        Runnable paint;
        boolean pausedSeenByOnPause;
        int keyDown;

        Game(Activity activity) {
            super(null, activity);
        }

        @Override
        public void updateFrame() {
        }

        @Override
        void drawFrame() {
            paint.run();
        }

        @Override
        protected void handleKeyPressed(int keyCode) {
            keyDown = keyCode;
        }

        @Override
        public void onPause() {
            pausedSeenByOnPause = s_game_isPaused;
            super.onPause();
        }
    }

    private Game game;

    @Before
    public void start() {
        javax.microedition.midlet.d.brv = Robolectric.buildActivity(Activity.class).setup().get();
        game = new Game(javax.microedition.midlet.d.brv);
    }

    private static int pixel(int x, int y) {
        int[] rgb = new int[1];
        GLLib.getRgb(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }

    @Test
    public void drawsInsideTheClipAndPlacesImagesByAnchor() {
        final Image red = Image.createImage(20, 10);
        javax.microedition.lcdui.Graphics g = red.getGraphics();
        g.setColor(0xFF0000);
        g.D(0, 0, 20, 10);
        game.paint = new Runnable() {
            public void run() {
                GLLib.setColor(0x0000FF);
                GLLib.fillRect(0, 0, 800, 480);
                GLLib.setClip(100, 100, 50, 50);
                GLLib.setColor(0x00FF00);
                GLLib.fillRect(0, 0, 800, 480);
                GLLib.setClip(0, 0, 800, 480);
                GLLib.drawImage(GLLib.graphics, red, 400, 240, 3);
                GLLib.setColor(0xA0000000);
                GLLib.fillRect(GLLib.graphics, 600, 0, 10, 10);
            }
        };
        game.tick();
        assertEquals(0xFF00FF00, pixel(100, 100));
        assertEquals(0xFF00FF00, pixel(149, 149));
        assertEquals(0xFF0000FF, pixel(150, 149));
        assertEquals(0xFF0000FF, pixel(99, 120));
        assertEquals(0xFFFF0000, pixel(390, 235));
        assertEquals(0xFFFF0000, pixel(409, 244));
        assertEquals(0xFF0000FF, pixel(389, 240));
        assertEquals(0xFF0000FF, pixel(400, 245));
        int dimmed = pixel(605, 5);
        assertTrue((dimmed & 0xFF) > 0 && (dimmed & 0xFF) < 0x80);
    }

    /** One module (20 x 10, palette colour 1) in frame 0 at (-20, 0), as the loader fills it. */
    private static Sprite oneFrameSprite() {
        Sprite s = new Sprite();
        s.partCount = 1;
        s.partWidth = new short[] {20};
        s.partHeight = new short[] {10};
        s.elementIds = new byte[] {0};
        s.elementX = new byte[] {-20};
        s.elementY = new byte[] {0};
        s.elementFlags = new byte[] {0};
        s.frameElementCounts = new byte[] {1};
        s.frameElementStarts = new short[] {0};
        s.paletteCount = 2;
        s.paletteData = new int[][][] {{{0xFFFFFFFF, 0xFFFF0000}, {0xFFFFFF00, 0xFF00FF00}}};
        s.partDataOffsets = new int[] {0};
        s.partData = new byte[] {1};
        return s;
    }

    @Test
    public void paintsSpriteFramesAndFontText() {
        final Sprite sprite = oneFrameSprite();
        game.paint = new Runnable() {
            public void run() {
                GLLib.setColor(0);
                GLLib.fillRect(0, 0, 800, 480);
                sprite.paintFrame(GLLib.graphics, 0, 100, 100, 0);
                sprite.paintFrame(GLLib.graphics, 0, 100, 200, Sprite.FLIP_X);
                sprite.clearPartData();
                sprite.setPalette(1);
                sprite.paintFrame(GLLib.graphics, 0, 0, 30, 300, 0);
                sprite.drawString(GLLib.graphics, "Play", 400, 400, 3);
            }
        };
        game.tick();
        assertEquals(0xFFFF0000, pixel(80, 100));
        assertEquals(0xFFFF0000, pixel(99, 109));
        assertEquals(0xFF000000, pixel(100, 100));
        assertEquals(0xFFFF0000, pixel(119, 205));
        assertEquals(0xFF000000, pixel(99, 205));
        assertEquals(0xFF00FF00, pixel(15, 305));
        boolean yellow = false;
        for (int x = 370; x < 430; x++) {
            for (int y = 385; y < 415; y++) {
                yellow |= (pixel(x, y) & 0xFFFF00) == 0xFFFF00;
            }
        }
        assertTrue(yellow);
        sprite.updateStringSize("one two three");
        short[] lines = sprite.wrapText("one two three", Sprite.textWidth + 1, 0);
        assertEquals(1, lines[0]);
        sprite.updateStringSize("three");
        lines = sprite.wrapText("one two three\nfour", Sprite.textWidth, 0);
        assertEquals(4, lines[0]);
        assertEquals("three", "one two three\nfour".substring(lines[5], lines[6]));
        assertEquals("four", "one two three\nfour".substring(lines[7], lines[8]));
    }

    @Test
    public void readsPacksAndStrings() {
        GLLib.openPack("/4");
        byte[] splash = GLLib.readPackData(2);
        assertEquals(1, GLLib.c(splash, 6) >> 1);
        assertNull(GLLib.readPackData(70));
        GLLib.closePack();
        GLLib.openPack("/2");
        short[] charMap = (short[]) GLLib.readPackObject(0);
        GLLib.closePack();
        assertEquals(256, charMap.length);
        assertEquals('A', charMap['A']);
        GLLib.openPack("/1");
        int[] offsets = (int[]) GLLib.readPackObject(1);
        int[] widths = (int[]) GLLib.readPackObject(0);
        GLLib.closePack();
        assertEquals(offsets[1] - offsets[0], widths[0]);
        GLLib.loadStringPack("/EN", 0);
        assertEquals("Play", GLLib.getString(66));
        assertEquals("123", GLLib.getString(123));
        GLLib.openSoundPack("/0");
        DeviceConfig.prepare(58);
        DeviceConfig.writeEntry("/3", 57, true, 1);
        assertTrue(DeviceConfig.isConfigured(57));
        assertFalse(DeviceConfig.isConfigured(0));
        assertEquals("1", javax.microedition.midlet.d.a(null, "HAS-BLOOD"));
    }

    @Test
    public void keepsRecordsAcrossOpens() {
        assertNull(GLLib.readRecord("MC4M_STORE", "key"));
        GLLib.writeRecord("MC4M_STORE", new byte[] {1, 2, 3}, "key");
        assertEquals(1, javax.microedition.c.a.A("MC4M_STORE", true).Lt());
        javax.microedition.c.a.Ls();
        assertArrayEquals(new byte[] {1, 2, 3}, GLLib.readRecord("MC4M_STORE", "key"));
        GLLib.writeRecord("MC4M_STORE", new byte[] {9}, "key");
        assertArrayEquals(new byte[] {9}, GLLib.readRecord("MC4M_STORE", "key"));
    }

    @Test
    public void pauseHoldsSoundsAndSetsTheFlagFirst() {
        DeviceConfig.play(0, 3, 0, 80, 0);
        DeviceConfig.play(20, 1, 80, 2);
        DeviceConfig.update();
        assertTrue(DeviceConfig.isOpen(0));
        assertEquals(-1, DeviceConfig.getCurrentSound(1));
        GLLib.pauseGame();
        assertTrue(game.pausedSeenByOnPause);
        assertEquals(DeviceConfig.PAUSED, DeviceConfig.getState(0));
        GLLib.resumeGame();
        assertFalse(GLLib.s_game_isPaused);
        assertEquals(DeviceConfig.PLAYING, DeviceConfig.getState(0));
        assertEquals(3, DeviceConfig.getCurrentSound(0));
        DeviceConfig.stop(0);
    }

    @Test
    public void touchOnASoftKeyPressesItsKey() {
        Chance chance = Chance.create(game);
        game.viewSizeChanged(1600, 960);
        game.pointerPressed(20, 940);
        int[] at = Chance.convertCoords(GLLib.pointerX[0], GLLib.pointerY[0]);
        chance.touchX = at[0];
        chance.touchY = at[1];
        chance.touchState = 1;
        chance.update();
        assertEquals(-6, game.keyDown);
        assertTrue(chance.isButtonPressed(12));
        assertTrue(chance.isKeyDown(12));
        chance.onTouch(at[0], at[1], 2);
        assertFalse(chance.isKeyDown(Chance.ANY_KEY));
        assertEquals(-6, GLLib.lastKeyCode);
    }
}
