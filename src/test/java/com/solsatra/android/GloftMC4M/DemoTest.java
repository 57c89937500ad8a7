/*
 * Drives the demo flow through its public entry points: the game booted frame by frame on a
 * Robolectric activity, J2ME key presses, the main looper idled for timed steps, and shadows for
 * the SIM, toasts, alarms and started activities. setUp resets the static demo state that tests
 * would otherwise share, then builds Start and a plain activity as the game activity. The tests
 * cover buying, trials, the demo timer, the age gate, menu text, language mapping and sharing.
 */
package com.solsatra.android.GloftMC4M;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.solsatra.android.wrapper.AppContextProvider;
import com.solsatra.android2d.crm.CrmManager;
import com.solsatra.android2d.demo.DemoManager;

import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.microedition.midlet.MIDletActivity;
import javax.microedition.midlet.d;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(GameTestRunner.class)
public class DemoTest {
    private Start start;
    private Activity game;

    @Before
    public void setUp() {
        // The demo fields are static, so each test starts with no demo running and a demo time of
        // 3000 ms.
        d.brv = null;
        DemoState.demoElapsed = 0;
        DemoState.demoRunning = false;
        DemoState.demoTimerRunning = false;
        DemoState.demoTime = "3000";
        DemoState.adsDemoMode = false;
        DemoUnlock.bDemoUnlock = false;
        Start.permissionRequested = false;
        start = Robolectric.buildActivity(Start.class).setup().get();
        // Start launched the game activity; a plain activity stands in for it.
        shadowOf(start).getNextStartedActivity();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Game code that reads d.brv gets this activity.
        d.brv = game;
    }

    private void sim(int state) {
        // SIM state is set on the shadow of the game activity's telephony service.
        shadowOf((TelephonyManager) game.getSystemService("phone")).setSimState(state);
    }

    /** The game on the activity, booted a tick a frame (as its game thread runs it) to the demo main menu. */
    static ScreenController bootToDemoMenu(Activity activity) {
        AppUtils.setContext(activity);
        ScreenController game = new ScreenController(new GloftMC4M(), activity);
        // Activities started while booting are cleared so that later reads see only what the test
        // itself starts.
        shadowOf(activity).clearNextStartedActivities();
        for (int n = 0; n < 600 && ScreenController.currentScreen != 29; n++) {
            frame(game);
        }
        assertEquals(29, ScreenController.currentScreen);
        shadowOf(activity).clearNextStartedActivities();
        return game;
    }

    static void frame(ScreenController game) {
        game.tick();
        // One frame is a tick plus 40 ms of main looper time.
        ShadowLooper.idleMainLooper(40, TimeUnit.MILLISECONDS);
    }

    /** Presses and lets go of each J2ME key in turn, a frame each, and a frame after. */
    static void press(ScreenController game, int... keys) {
        for (int key : keys) {
            game.keyPressed(key);
            frame(game);
            game.keyReleased(key);
            frame(game);
            frame(game);
        }
    }

    /** Types the text into the system keyboard that the game opened and closes it with OK. */
    private static void type(ScreenController game, String text) {
        // The game's keyboard is the newest alert dialog; its view is the text field.
        AlertDialog keyboard = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(keyboard).getView()).setText(text);
        keyboard.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        frame(game);
    }

    /** Demo menu, Buy, pay method, SMS: without a SIM only the network toast; with one the buy screen, and unpaid. */
    @Test
    public void smsOnThePayMethodScreenEndsUnpaidInTheDemo() {
        // Without a SIM the SMS choice stops at the toast; the same key pressed again with a SIM
        // and permissions launches Start and sets bDemoUnlock.
        sim(TelephonyManager.SIM_STATE_ABSENT);
        ScreenController sc = bootToDemoMenu(game);
        press(sc, -2, -2, -5);
        assertEquals(36, ScreenController.currentScreen);
        press(sc, -2, -5);
        assertEquals("Network not available", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());
        assertFalse(DemoUnlock.bDemoUnlock);
        sim(TelephonyManager.SIM_STATE_READY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.SEND_SMS", "android.permission.READ_PHONE_STATE");
        press(sc, -5);
        assertEquals(Start.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertTrue(DemoUnlock.bDemoUnlock);
        // The permission task runs, but no SMS-sent flag is set, so the next frame leaves demo
        // state 1 on screen 36.
        new SmsPhonePermissionTask().run();
        assertTrue(Start.permissionRequested && AppContextProvider.hasSmsPermission && AppContextProvider.hasPhonePermission);
        assertFalse(AppUtils.isFlagSet("PREFERENCES_SMS_WAS_SENT"));
        frame(sc);
        assertEquals(1, DemoManager.getDemoState());
        assertEquals(36, ScreenController.currentScreen);
    }

    @Test
    public void buyingWithNoWayToPayEndsTheDemoAtOnce() {
        // With neither SMS nor online buying possible, the purchase ends the demo once the main
        // looper has run its posted work.
        sim(TelephonyManager.SIM_STATE_READY);
        DemoUnlock.startDemoTimerIfNotUnlocked();
        DemoState.canBuySms = false;
        DemoState.canBuyOnline = false;
        DemoManager.startPurchase(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(DemoUnlock.isDemoActive());
    }

    /** Demo menu, Play demo, Play: one trial used; the demo time (3 s here) ends the demo on the demo-ended layout. */
    @Test
    public void playingTheDemoUsesATrialAndItsTimeEndsIt() {
        ScreenController sc = bootToDemoMenu(game);
        press(sc, -2, -5);
        assertEquals(24, ScreenController.currentScreen);
        press(sc, -1, -5);
        assertEquals(3, ScreenController.currentScreen);
        // Three trials to start with, as boughtGameStartsNoDemoTimer shows, less the one used is
        // 2.
        assertEquals(2, DemoManager.getTrialCount());
        assertTrue(DemoUnlock.isDemoActive());
        // 3000 ms matches the demo time set in setUp.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertFalse(DemoUnlock.isDemoActive());
        assertEquals(Start.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        // Start shows the 3000 ms demo time as "3 s".
        assertEquals("Demo: 3 s 2 trials left", ((TextView) start.findViewById(R.id.text_trial_info)).getText().toString());
        start.onBackPressed();
        assertTrue(start.isFinishing());
    }

    @Test
    public void pausingTheGameActivityPausesTheDemoAndResumingUsesNoTrial() {
        ActivityController<MIDletActivity> midlet = Robolectric.buildActivity(MIDletActivity.class).setup();
        CrmManager.onGameStart();
        // 2000 ms run, then 10000 ms paused leave the demo active, so paused time is not counted;
        // 1000 ms after resume makes 3000 ms and ends it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        midlet.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        assertTrue(DemoUnlock.isDemoActive());
        midlet.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(DemoUnlock.isDemoActive());
        // Still 2 after the resume, so resuming used no trial.
        assertEquals(2, DemoManager.getTrialCount());
        midlet.pause().stop().destroy();
    }

    /**
     * Age gate: its age field (422, which the screen reads two entries on from the cursor) opens
     * the system keyboard; an empty age, or one too long to be a number, is not taken, a typed one
     * is; Accept (421) saves the age fields and returns to the demo menu.
     */
    @Test
    public void ageGateTakesATypedAgeButNotAnEmptyOne() {
        ScreenController sc = bootToDemoMenu(game);
        ScreenController.setMode(32);
        // Six up moves and fire reach the age field that opens the keyboard.
        press(sc, -1, -1, -1, -1, -1, -1, -5);
        type(sc, "");
        // An empty age leaves adsCooldown at 0.
        assertEquals(0, ScreenController.adsCooldown);
        press(sc, -5);
        // Eleven digits exceed the int range and are not taken either.
        type(sc, "99999999999");
        assertEquals(0, ScreenController.adsCooldown);
        press(sc, -5);
        type(sc, "25");
        assertEquals(25, ScreenController.adsCooldown);
        press(sc, -1, -1, -1, -1, -1, -1, -5);
        assertEquals(29, ScreenController.currentScreen);
        // Accept saves the age as byte 14 of the settings.
        assertEquals(ScreenController.adsCooldown, GameSettings.readByte(14));
    }

    @Test
    public void boughtGameStartsNoDemoTimer() {
        // An unlocked game starts no timer and keeps all 3 trials.
        AppUtils.savePreference("PREFERENCES_GAME_UNLOCKED", Boolean.TRUE);
        DemoUnlock.startDemoTimerIfNotUnlocked();
        assertFalse(DemoState.demoTimerRunning);
        assertEquals(3, DemoManager.getTrialCount());
    }

    @Test
    public void lastTrialSetsTheReTrialAlarmWhichGivesOneBack() {
        // One attempt left: starting uses it, leaving 0.
        AppUtils.savePreference("PREFERENCES_DEMO_ATTEMPTS", Integer.valueOf(1));
        DemoUnlock.startDemoTimerIfNotUnlocked();
        assertEquals(0, DemoManager.getTrialCount());
        assertEquals("No more trials left", DemoUnlock.getDemoMenuText("en"));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) game.getSystemService("alarm")).getNextScheduledAlarm();
        // Type 3 is AlarmManager.ELAPSED_REALTIME.
        assertEquals(3, alarm.getType());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(DemoUnlockReceiver.class.getName(), fired.getComponent().getClassName());
        // Firing the saved intent by hand gives one trial back, from 0 to 1.
        new DemoUnlockReceiver().onReceive(game, fired);
        assertEquals(1, DemoManager.getTrialCount());
    }

    @Test
    public void demoMenuTextFillsTimeAndTrials() {
        // 90000 ms shows as "90 s".
        DemoState.demoTime = "90000";
        AppUtils.savePreference("PREFERENCES_DEMO_ATTEMPTS", Integer.valueOf(2));
        assertEquals("Demo: 90 s 2 trials left", DemoUnlock.getDemoMenuText("en"));
        DemoState.adsDemoMode = true;
        DemoState.gameLanguage = "de";
        // In ads mode the text follows DemoState.gameLanguage, not the "en" argument, and trials
        // are unlimited.
        assertEquals("Demo: watch an ad for more time (DE) unlimited trials", DemoUnlock.getDemoMenuText("en"));
    }

    @Test
    public void wrapperLanguageMapsGameCodes() {
        Locale device = Locale.getDefault();
        // Each case is game language code, device country, expected stored language; the device
        // language is "xx", so only the country can steer the result, as with "PT" giving "br" in
        // BR and "pt" in PT.
        String[][] cases = {{"SP", "", "es"}, {"LATAM", "", "ec"}, {"SC", "", "zt"},
                {"PT", "BR", "br"}, {"PT", "PT", "pt"}, {"ES", "MX", "ec"}, {"ES", "ES", "es"}};
        try {
            for (String[] c : cases) {
                Locale.setDefault(new Locale("xx", c[1]));
                DemoUnlock.setLanguageForWrapper(c[0], false);
                assertEquals(c[0] + "/" + c[1], c[2], AppUtils.getStringPreference("PREFERENCES_GAME_LANGUAGE"));
            }
        } finally {
            // The device locale is restored so that later tests keep it.
            Locale.setDefault(device);
        }
    }

    @Test
    public void shareOpensTheShareSheetWithTheGame() {
        DemoUnlock.shareGame(0);
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The send intent inside the chooser carries text ending in the game's package name.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(game.getPackageName()));
    }
}
