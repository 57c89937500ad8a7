package com.solsatra.android.GloftMC4M;

import static com.solsatra.android.GloftMC4M.MenuDriver.FIRE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(GameTestRunner.class)
@GameTestRunner.FreshSandbox
public class EngineTest {
    /** The smallest game: it notes what the pause flag was when onPause ran. */
    static class Game extends GLLib {
        boolean pausedSeenByOnPause;

        Game(Activity activity) {
            super(null, activity);
        }

        @Override
        public void updateFrame() {
        }

        @Override
        void drawFrame() {
        }

        @Override
        public void onPause() {
            pausedSeenByOnPause = s_game_isPaused;
            super.onPause();
        }
    }

    private static int pixel(int x, int y) {
        int[] rgb = new int[1];
        GLLib.getRgb(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }

    /**
     * The loading screen (1) loads the splash (sprite 2: a 360 x 120 panel centred on its origin,
     * a 300 x 24 strip 20 px below it) and, stage by stage, the font (sprite 1) through
     * ScreenController's loader; both are drawn on the back buffer as the screens draw them.
     */
    @Test
    public void paintsLoadedSpritesAndTextInsideTheClipAndByAnchor() {
        new MenuDriver(true, 1).frames(8);
        assertEquals(1, ScreenController.currentScreen);
        Sprite splash = ScreenController.sprites[2];
        Sprite font = ScreenController.sprites[1];
        GLLib.setGraphics(null);
        GLLib.setColor(0x0000FF);
        GLLib.fillRect(0, 0, 800, 480);
        GLLib.setClip(100, 100, 50, 50);
        splash.paintFrame(GLLib.graphics, 0, 0, 125, 125, 0);
        GLLib.setClip(0, 0, 800, 480);
        GLLib.drawImage(splash.getImage(0, 0, 0), 400, 240, 3);
        font.setPalette(1);
        font.drawString(GLLib.graphics, "Play", 400, 420, 3);
        int panel = pixel(100, 100);
        int strip = pixel(149, 149);
        assertEquals(0xFF3070D0, strip);
        assertNotEquals(0xFF0000FF, panel);
        assertNotEquals(panel, strip);
        assertEquals(0xFF0000FF, pixel(150, 149));
        assertEquals(0xFF0000FF, pixel(99, 120));
        assertEquals(0xFF0000FF, pixel(149, 150));
        // Anchor HCENTER | VCENTER puts the frame's 360 x 120 image at (220, 180).
        assertEquals(panel, pixel(220, 180));
        assertEquals(panel, pixel(579, 299));
        assertEquals(0xFF0000FF, pixel(219, 240));
        assertEquals(0xFF0000FF, pixel(400, 179));
        assertEquals(0xFF0000FF, pixel(580, 240));
        assertEquals(strip, pixel(250, 260));
        assertEquals(panel, pixel(249, 260));
        // Palette 1 of the font is yellow text.
        boolean yellow = false;
        for (int x = 370; x < 430; x++) {
            for (int y = 405; y < 435; y++) {
                yellow |= (pixel(x, y) & 0xFFFF00) == 0xFFE000;
            }
        }
        assertTrue(yellow);
        // The dialog panel lays its text out by wrapText: at spaces and at '\n'.
        font.updateStringSize("three");
        short[] lines = font.wrapText("one two three\nfour", Sprite.textWidth, 0);
        assertEquals(4, lines[0]);
        assertEquals("three", "one two three\nfour".substring(lines[5], lines[6]));
        assertEquals("four", "one two three\nfour".substring(lines[7], lines[8]));
    }

    @Test
    public void pauseHoldsSoundsAndSetsTheFlagFirst() {
        javax.microedition.midlet.d.brv = Robolectric.buildActivity(Activity.class).setup().get();
        Game game = new Game(javax.microedition.midlet.d.brv);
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

    /**
     * The game view hands its size and touches on: a 1600 x 960 view is scaled to the 800 x 480
     * back buffer, so a tap on the level's pause button (the left soft key, at (760, 40) on the
     * buffer) in view coordinates pauses.
     */
    @Test
    public void touchOnABiggerViewReachesTheLeftSoftKeyInALevel() {
        MenuDriver d = new MenuDriver(true).choose(66).until(22).choose(65).until(3).frames(95).key(FIRE).until(10);
        d.frames(6).key(FIRE).key(FIRE).frames(8);
        d.game.viewSizeChanged(1600, 960);
        d.tap(1520, 80).until(7);
    }
}
