package com.solsatra.android.GloftMC4M;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.solsatra.android2d.demo.DemoManager;
import com.solsatra.android2d.igp.IgpSettings;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(GameTestRunner.class)
public class BootTest {
    /** The host's part: the MIDlet and ScreenController on the game activity, then one tick a frame. */
    @Test
    public void bootLoadsAndReachesTheTitle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        javax.microedition.midlet.d.brv = activity;
        AppUtils.setContext(activity);
        // A new process: no promotion open, and the boot screen decides anew whether it shows.
        ReflectionHelpers.setStaticField(IgpSettings.class, "launching", false);
        javax.microedition.midlet.d.bsi = -1;
        ScreenController game = new ScreenController(new GloftMC4M(), activity);
        List<Integer> screens = new ArrayList<>();
        for (int frame = 0; frame < 400 && ScreenController.currentScreen != 4; frame++) {
            game.tick();
            ShadowLooper.idleMainLooper(40, TimeUnit.MILLISECONDS);
            if (screens.isEmpty() || screens.get(screens.size() - 1) != ScreenController.currentScreen) {
                screens.add(ScreenController.currentScreen);
            }
        }
        assertEquals(Arrays.asList(0, 1, 3, 4), screens);
        MenuDriver.noScreenStepFailed();
        // Every loading stage of screen 1 ran to its end, and the title's enter step chose the
        // next screen from the demo state.
        assertNotNull(ScreenController.sprites[1]);
        assertNotNull(ScreenController.sprites[69]);
        assertEquals(DemoManager.getDemoState() != 0 ? 29 : 5, ScreenController.currentMode);
        // The first start shows IGP with its welcome page.
        Intent igp = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.solsatra.android2d.igp.IGPLoading", igp.getComponent().getClassName());
        assertTrue(igp.getBooleanExtra("hasWelcomePage", false));
    }
}
