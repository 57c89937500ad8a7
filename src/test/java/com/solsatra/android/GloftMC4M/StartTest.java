package com.solsatra.android.GloftMC4M;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import java.time.Duration;
import javax.microedition.midlet.MIDletActivity;
import javax.microedition.midlet.d;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(GameTestRunner.class)
public class StartTest {
    /** Waits (on the wall clock and the main looper's clock) until the game thread shows screen. */
    private static void waitForScreen(int screen) throws InterruptedException {
        for (int n = 0; n < 3000 && ScreenController.currentScreen != screen; n++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertEquals(screen, ScreenController.currentScreen);
    }

    /**
     * The launcher starts the game activity as a demo; the game thread boots the game through the
     * loading screens and the title to the demo main menu, and a key reaches the menu.
     */
    @Test
    public void startRunsTheDemoToItsMainMenu() throws InterruptedException {
        d.brv = null;
        Robolectric.buildActivity(Start.class).setup();
        Intent launch = shadowOf(Start.instance).getNextStartedActivity();
        assertEquals(MIDletActivity.class.getName(), launch.getComponent().getClassName());
        assertFalse(launch.hasExtra("IS_FULL"));
        ActivityController<MIDletActivity> game = Robolectric.buildActivity(MIDletActivity.class, launch).setup();
        try {
            assertSame(game.get(), d.brv);
            waitForScreen(29);
            assertEquals(4, ScreenController.previousScreen);
            assertEquals(1, com.solsatra.android2d.demo.DemoManager.getDemoState());
            int selected = ScreenController.selectedIndex;
            game.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
            for (int n = 0; n < 3000 && ScreenController.selectedIndex == selected; n++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }
            assertNotEquals(selected, ScreenController.selectedIndex);
        } finally {
            game.pause().stop().destroy();
        }
    }
}
