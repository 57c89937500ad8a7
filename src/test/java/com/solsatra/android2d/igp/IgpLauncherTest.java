/*
 * Tests when IgpLauncher starts the IGP promotion across simulated game starts, and how the IGP
 * activities then run. setUp sets small schedule values in IgpSettings, and tearDown restores the
 * values captured when the test instance was created. The helper start resets per-start state,
 * calls launchIgp and reports whether an IGPLoading intent was started. The helper schedule turns
 * a number of starts into a string with S where the promotion showed and a dash where it did not.
 * The run count lives in static state, so consecutive schedule calls continue the same sequence.
 */
package com.solsatra.android2d.igp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.solsatra.android.GloftMC4M.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.solsatra.android.GloftMC4M.GameTestRunner;

import javax.microedition.midlet.d;

@RunWith(GameTestRunner.class)
public class IgpLauncherTest {
    /** The promotion's own settings, given back to the other tests after each test. */
    private final int[] settings = {IgpSettings.runsBeforeFirstShow, IgpSettings.showRuns, IgpSettings.pauseRuns,
            IgpSettings.cooldownRuns};
    private Activity game;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        d.brv = game;
        // With one run before the first show and showRuns at -1, the launcher follows its default
        // schedule: shown at runs 1, 4 and 7.
        IgpSettings.runsBeforeFirstShow = 1;
        IgpSettings.showRuns = -1;
        IgpSettings.pauseRuns = 0;
        IgpSettings.cooldownRuns = 0;
        IgpSettings.launching = false;
    }

    @After
    public void tearDown() {
        IgpSettings.runsBeforeFirstShow = settings[0];
        IgpSettings.showRuns = settings[1];
        IgpSettings.pauseRuns = settings[2];
        IgpSettings.cooldownRuns = settings[3];
        IgpSettings.launching = false;
    }

    /** One game start: the schedule decides anew; the launched IGP, if any, is closed again. */
    private boolean start(boolean uiType0) {
        // Without this reset, a second launch in the same run starts nothing, as
        // decidedOncePerSession checks.
        d.bsi = -1;
        IgpSettings.launching = false;
        // Language 3 is passed on as the intent's language extra, which is checked below.
        IgpLauncher.launchIgp(3, false, true, true, uiType0);
        Intent started = shadowOf(game).getNextStartedActivity();
        // A null intent means this start was not chosen to show the promotion.
        if (started == null) {
            return false;
        }
        assertEquals("com.solsatra.android2d.igp.IGPLoading", started.getComponent().getClassName());
        assertEquals(3, started.getIntExtra("language", -1));
        assertTrue(started.getBooleanExtra("hasWelcomePage", false));
        return true;
    }

    private String schedule(int runs, boolean uiType0) {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < runs; i++) {
            shown.append(start(uiType0) ? 'S' : '-');
        }
        return shown.toString();
    }

    @Test
    public void defaultScheduleShowsAtFirstRunThenEveryThird() {
        assertEquals("S--S--S", schedule(7, true));
    }

    @Test
    public void otherUiTypesKeepTheDefaultScheduleAndSetTheLaunchType() {
        // The run count carries over between the two calls: the five starts are runs 3 to 7, shown
        // at 4 and 7 as in the default schedule.
        assertEquals("S-", schedule(2, false));
        assertEquals(2, IgpSettings.launchType);
        assertEquals("-S--S", schedule(5, false));
    }

    @Test
    public void showRunsZeroNeverShows() {
        IgpSettings.showRuns = 0;
        assertEquals("---", schedule(3, true));
    }

    @Test
    public void showRunsWithoutPauseShowEveryShowRunsRuns() {
        IgpSettings.showRuns = 2;
        // With showRuns 2 and no pause, the promotion shows at runs 1, 3 and 5.
        assertEquals("S-S-S", schedule(5, true));
    }

    @Test
    public void pauseShowAndCooldownWindows() {
        IgpSettings.showRuns = 2;
        IgpSettings.pauseRuns = 1;
        IgpSettings.cooldownRuns = 1;
        // After the first show and one pause run, midlet is set. The next six starts then show
        // twice, skip twice and show twice.
        assertEquals("S-", schedule(2, true));
        assertTrue(IgpSettings.midlet);
        assertEquals("SS--SS", schedule(6, true));
    }

    @Test
    public void decidedOncePerSession() {
        assertTrue(start(true));
        IgpSettings.launching = false;
        // The launching flag is cleared but the per-start state is not reset, so this second
        // launch starts nothing.
        IgpLauncher.launchIgp(0, false, true, true, true);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    /**
     * Taps one pixel inside the view's top-left corner with a down event and an up event at the
     * same instant.
     */
    private static void tap(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at[0] + 1, at[1] + 1, 0));
    }

    @Test
    public void moreGamesOpensSkipsAndClosesBack() {
        IgpLauncher.launchLoading(0, false);
        Intent loading = shadowOf(game).getNextStartedActivity();
        // A second loading request while the first is pending starts nothing.
        IgpLauncher.launchLoading(0, false);
        assertNull(shadowOf(game).getNextStartedActivity());

        // IGPLoading finishes once the main looper runs, and it starts the screenshot activity
        // that is built next.
        Activity loadingScreen = Robolectric.buildActivity(IGPLoading.class, loading).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loadingScreen.isFinishing());
        Intent next = shadowOf(loadingScreen).getNextStartedActivity();
        IGPScreenshot screen = Robolectric.buildActivity(IGPScreenshot.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView condition = screen.findViewById(R.id.wigp_tv_condition);
        assertTrue(condition.getText().toString().startsWith("IGP01"));

        // The next button moves to the second page, shown as IGP02, with screenState 1.
        tap(screen.nextButton);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getText().toString().startsWith("IGP02"));
        assertEquals(1, screen.screenState);

        // The close button finishes the screen, drops the IGP instance and clears the launching
        // flag.
        tap(screen.closeButton);
        assertTrue(screen.isFinishing());
        assertNull(IGP.getInstance());
        assertFalse(IgpSettings.isLaunching());
    }
}
