package com.solsatra.android.GloftMC4M;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.solsatra.android.wrapper.AppContextProvider;
import com.solsatra.android2d.demo.DemoManager;

import java.time.Duration;
import java.util.Locale;

import javax.microedition.midlet.d;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(GameTestRunner.class)
public class DemoTest {
    private Start start;
    private Activity game;

    @Before
    public void setUp() {
        d.brv = null;
        DemoState.demoElapsed = 0;
        DemoState.demoTime = "3000";
        DemoState.adsDemoMode = false;
        DemoUnlock.bDemoUnlock = false;
        Start.permissionRequested = false;
        start = Robolectric.buildActivity(Start.class).setup().get();
        // Start launched the game activity; a plain activity stands in for it.
        shadowOf(start).getNextStartedActivity();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        d.brv = game;
    }

    private void sim(int state) {
        shadowOf((TelephonyManager) game.getSystemService("phone")).setSimState(state);
    }

    @Test
    public void smsPurchaseOpensTheBuyScreenAndEndsUnpaid() {
        sim(TelephonyManager.SIM_STATE_READY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.SEND_SMS", "android.permission.READ_PHONE_STATE");
        assertEquals(1, DemoManager.getDemoState());
        DemoManager.startPurchase(1);
        assertEquals(Start.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertTrue(DemoUnlock.bDemoUnlock);
        new SmsPhonePermissionTask().run();
        assertTrue(Start.permissionRequested && AppContextProvider.hasSmsPermission && AppContextProvider.hasPhonePermission);
        assertEquals(1, DemoManager.getDemoState());
        assertFalse(AppUtils.isFlagSet("PREFERENCES_SMS_WAS_SENT"));
    }

    @Test
    public void smsPurchaseWithoutSimOnlyShowsTheNetworkToast() {
        sim(TelephonyManager.SIM_STATE_ABSENT);
        DemoManager.startPurchase(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Network not available", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());
        assertFalse(DemoUnlock.bDemoUnlock);
    }

    @Test
    public void buyingWithNoWayToPayEndsTheDemoAtOnce() {
        sim(TelephonyManager.SIM_STATE_READY);
        DemoUnlock.startDemoTimerIfNotUnlocked();
        DemoState.canBuySms = false;
        DemoState.canBuyOnline = false;
        DemoManager.startPurchase(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(DemoUnlock.isDemoActive());
    }

    @Test
    public void demoTimerEndsTheDemoAfterTheDemoTimeAndUsesOneTrial() {
        DemoUnlock.startDemoTimerIfNotUnlocked();
        assertEquals(2, DemoManager.getTrialCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(DemoUnlock.isDemoActive());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(DemoUnlock.isDemoActive());
        assertEquals(Start.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Demo: 3 s 2 trials left", ((TextView) start.findViewById(R.id.text_trial_info)).getText().toString());
        start.onBackPressed();
        assertTrue(start.isFinishing());
    }

    @Test
    public void stoppedTimerPausesTheDemoAndResumingUsesNoTrial() {
        DemoUnlock.startDemoTimerIfNotUnlocked();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        DemoUnlock.stopDemoTimer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        assertTrue(DemoUnlock.isDemoActive());
        DemoUnlock.startDemoTimerIfNotUnlocked();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(DemoUnlock.isDemoActive());
        assertEquals(2, DemoManager.getTrialCount());
    }

    @Test
    public void boughtGameStartsNoDemoTimer() {
        AppUtils.savePreference("PREFERENCES_GAME_UNLOCKED", Boolean.TRUE);
        DemoUnlock.startDemoTimerIfNotUnlocked();
        assertFalse(DemoState.demoTimerRunning);
        assertEquals(3, DemoManager.getTrialCount());
    }

    @Test
    public void lastTrialSetsTheReTrialAlarmWhichGivesOneBack() {
        AppUtils.savePreference("PREFERENCES_DEMO_ATTEMPTS", Integer.valueOf(1));
        DemoUnlock.startDemoTimerIfNotUnlocked();
        assertEquals(0, DemoManager.getTrialCount());
        assertEquals("No more trials left", DemoUnlock.getDemoMenuText("en"));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) game.getSystemService("alarm")).getNextScheduledAlarm();
        assertEquals(3, alarm.getType());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(DemoUnlockReceiver.class.getName(), fired.getComponent().getClassName());
        new DemoUnlockReceiver().onReceive(game, fired);
        assertEquals(1, DemoManager.getTrialCount());
    }

    @Test
    public void demoMenuTextFillsTimeAndTrials() {
        DemoState.demoTime = "90000";
        AppUtils.savePreference("PREFERENCES_DEMO_ATTEMPTS", Integer.valueOf(2));
        assertEquals("Demo: 90 s 2 trials left", DemoUnlock.getDemoMenuText("en"));
        DemoState.adsDemoMode = true;
        DemoState.gameLanguage = "de";
        assertEquals("Demo: watch an ad for more time (DE) unlimited trials", DemoUnlock.getDemoMenuText("en"));
    }

    @Test
    public void wrapperLanguageMapsGameCodes() {
        Locale device = Locale.getDefault();
        String[][] cases = {{"SP", "", "es"}, {"LATAM", "", "ec"}, {"ES_LATAM", "", "ec"}, {"SC", "", "zt"},
                {"PT", "BR", "br"}, {"PT", "PT", "pt"}, {"ES", "MX", "ec"}, {"ES", "ES", "es"}, {"FR", "FR", "fr"}};
        try {
            for (String[] c : cases) {
                Locale.setDefault(new Locale("xx", c[1]));
                DemoUnlock.setLanguageForWrapper(c[0], false);
                assertEquals(c[0] + "/" + c[1], c[2], AppUtils.getStringPreference("PREFERENCES_GAME_LANGUAGE"));
            }
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void shareOpensTheShareSheetWithTheGame() {
        DemoUnlock.shareGame(0);
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(game.getPackageName()));
    }
}
