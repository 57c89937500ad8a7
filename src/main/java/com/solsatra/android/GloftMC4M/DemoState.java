package com.solsatra.android.GloftMC4M;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

/**
 * The wrapper's demo ("SMSModel") settings and state: what can be bought, the demo time and
 * trials, the languages, the purchase profile and the demo timer.
 */
public final class DemoState {
    /** The activity the purchase flow opens: the wrapper's Start activity. */
    public static String unlockPackageName;
    public static String unlockClassName = Start.class.getName();
    public static boolean canBuySms;
    public static boolean canBuyOnline;
    public static boolean buyPending;
    public static String shareAgeList;
    public static Object defaultDemoAttempts = Integer.valueOf(3);
    public static boolean adsDemoMode;
    public static boolean limitedTrials;
    public static boolean adsEnabled = true;
    public static String gameLanguage;
    /** Length of one demo play, in milliseconds. */
    public static String demoTime = "300000";
    public static LocaleHelper localeHelper = new LocaleHelper();
    public static String wrapperLanguage;
    public static boolean profileInitialized;
    public static boolean reInitProfileRequested;
    public static String igpLanguage;
    public static boolean useStartActivity = true;
    public static boolean startActivityReady;
    public static boolean liteVersion;
    public static boolean isInitProfileListForDigp;
    public static boolean isInitProfileListForTnb;
    public static Profile profile;
    public static boolean demoTimerRunning;
    public static boolean demoModeEnabled = true;
    public static boolean demoRunning;
    public static boolean useNavigator;
    /** The anonymous account id sent to the merchant server; set once an anonymous login gives one. */
    public static String anonymousId;
    /** Demo time played in the current demo, in milliseconds. */
    static long demoElapsed;
    private static final int DEMO_TICK = 1000;
    public static Handler demoHandler = new Handler(Looper.getMainLooper());
    /** Counts the played time a second at a time and ends the demo when the demo time is reached. */
    public static Runnable demoTimerRunnable = new Runnable() {
        @Override
        public void run() {
            demoElapsed += DEMO_TICK;
            if (demoElapsed >= AppUtils.parseLong(demoTime)) {
                new DemoTimeoutTask().run();
            } else {
                demoHandler.postDelayed(this, DEMO_TICK);
            }
        }
    };

    /** A purchase profile: a table of values. ID holds the profile's id table. */
    public static final class Profile {
        public Profile ID;
        private String[][] rows = new String[0][];

        public String getValue(int row, int column) {
            return rows[row][column];
        }
    }

    private DemoState() {
    }

    public static Resources getLocalizedResources(String language) {
        Context context = AppUtils.getContext();
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(new Locale(language));
        return context.createConfigurationContext(config).getResources();
    }

    public static String replaceToken(String text, String token, String value) {
        return text.replace(token, value);
    }

    /** The language's name, written in that language. */
    public static String getLanguageText(String language) {
        Locale locale = new Locale(language);
        return locale.getDisplayLanguage(locale);
    }

    public static void initProfile() {
        profile = new Profile();
        profileInitialized = true;
    }

    /**
     * The profile list comes from the carrier billing service, which is a stand-in here: it
     * sends no list, so the profile keeps no id and no price.
     */
    public static void loadProfileList() {
        AppUtils.log("profile list: none from the billing stand-in");
    }

    public static void reinitProfile() {
        reInitProfileRequested = false;
        initProfile();
        loadProfileList();
    }

    public static String getWrapperValue() {
        return wrapperLanguage;
    }

    /**
     * Starts or resumes the demo timer. A new demo play uses one trial; using the last one sets
     * the re-trial alarm.
     */
    public static void startDemoTimer() {
        if (!demoRunning) {
            int trials = getDemoCount();
            if (trials > 0) {
                AppUtils.savePreference("PREFERENCES_DEMO_ATTEMPTS", Integer.valueOf(trials - 1));
                if (trials == 1) {
                    DemoUnlock.scheduleDemoAlarm();
                }
            }
        }
        demoRunning = true;
        demoHandler.removeCallbacks(demoTimerRunnable);
        demoHandler.postDelayed(demoTimerRunnable, DEMO_TICK);
    }

    public static int getDemoCount() {
        return AppUtils.toInt(AppUtils.getPreference("PREFERENCES_DEMO_ATTEMPTS", defaultDemoAttempts));
    }

    /** Stops the demo and opens the demo-ended screen. */
    public static void onDemoEnded() {
        DemoUnlock.stopDemoTimer();
        demoRunning = false;
        demoElapsed = 0;
        GameScreen.changeState(R.layout.layout_demo_ended);
        ActivityNavigator.openScreen(javax.microedition.midlet.d.brv);
    }

    /** The application id sent to the merchant server. */
    public static String getAppId() {
        return AppUtils.getContext().getPackageName();
    }
}
