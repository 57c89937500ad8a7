/*
 * Static entry points between the game and the demo-unlock wrapper: launching the unlock activity,
 * mapping language codes, building demo menu text, scheduling the demo alarm, checking and
 * requesting permissions on background threads, and driving the demo timer. Most state lives in
 * static fields of DemoState, AppContextProvider and GameScreen, so results depend on which
 * methods ran before; shareGame, for example, reads the list that getShareAgeValue loads.
 */
package com.solsatra.android.GloftMC4M;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.solsatra.android.wrapper.AppContextProvider;
import com.solsatra.android2d.igp.IGP;
import com.solsatra.android2d.igp.IgpLauncher;

public class DemoUnlock {
    /**
     * Delay in seconds before the demo alarm; 43200 s is 12 hours. scheduleDemoAlarm may overwrite
     * it with 30 or 1800, which then stays for the rest of the process.
     */
    private static int DEMO_INTERVAL_REAL_TIME = 43200;
    private static int DEMO_INTERVAL_REAL_TIME_CHEAT = 30;
    private static TelephonyHelper TH;
    public static boolean bDemoB = false;
    public static boolean bDemoUnlock = false;
    public static boolean bUnlockPending = false;
    public static int mDemoButtonsState = -1;
    public static int mSaveStateA = -1;
    public static int mSaveStateB = -1;
    public static int mGetGameButtonId = R.id.button_get_the_game_wallet;
    private static boolean reInitProfile = false;

    /**
     * Launches the unlock activity named in DemoState, marks the unlock as started, and switches
     * the screen for state 1, 2 or 3; other states leave it unchanged.
     */
    public static void startBuyFlow(int state) {
        // the game state is kept unchanged across the log call
        int savedState = GameScreen.gameState;
        AppUtils.log("********** DemoUnlock: stateBuy() **********");
        GameScreen.gameState = savedState;
        ComponentName comp = new ComponentName(DemoState.unlockPackageName, DemoState.unlockClassName);
        Intent i = new Intent();
        i.addFlags(537001984);
        i.setComponent(comp);
        // When d.brv is set, the SIM state is checked first; for state 0 or 1 with Start active
        // and the network check on, a toast is posted and the method returns before launching or
        // changing any flag.
        if (javax.microedition.midlet.d.brv != null) {
            TH = new TelephonyHelper();
            if (TH.telephonyManager.getSimState() == 1 || TH.telephonyManager.getSimState() == 0) {
                if (Start.isActive && StartFlags.networkCheckEnabled) {
                    new Handler(Looper.getMainLooper()).post(new NetworkUnavailableToast());
                    return;
                }
            }
            AppUtils.log(" Start activity from Game. ");
            javax.microedition.midlet.d.brv.startActivity(i);
        } else {
            AppUtils.log(" Start activity from Wrapper. ");
            Start.instance.startActivity(i);
        }
        bDemoUnlock = true;
        mDemoButtonsState = 4;
        // The timeout task is posted only when the intent of d.brv lacks IS_FULL and neither SMS
        // nor online buying is available.
        if (!javax.microedition.midlet.d.brv.getIntent().hasExtra("IS_FULL") && !DemoState.canBuySms && !DemoState.canBuyOnline) {
            new Handler(Looper.getMainLooper()).post(new DemoTimeoutTask());
        }
        DemoState.buyPending = false;
        if (state == 1) {
            GameScreen.changeState(111111);
        } else if (state == 2) {
            GameScreen.changeState(222222);
        } else if (state == 3) {
            GameScreen.changeState(R.layout.layout_demo_ended);
        }
    }

    /**
     * Uses the cached share age list; null, empty or the text null in any case count as no list.
     */
    public static void shareGame(int state) {
        if (DemoState.shareAgeList == null || DemoState.shareAgeList.equalsIgnoreCase("") || DemoState.shareAgeList.equalsIgnoreCase("null")) {
            AppContextProvider.share(state, false);
        } else {
            AppContextProvider.shareWithAgeList(state);
        }
    }

    public static void saveUserGender(int gender) {
        AppUtils.savePreference("PREFERENCES_GLADS_USER_GENDER", Integer.valueOf(gender));
    }

    /**
     * Same screen mapping as startBuyFlow, but states 1 and 3 also set fixed gameState codes, and
     * the screen in d.brv is opened for every state.
     */
    public static void handleDemoState(int state) {
        if (state == 1) {
            GameScreen.changeState(111111);
            GameScreen.gameState = 193703;
        } else if (state == 2) {
            GameScreen.changeState(222222);
        } else if (state == 3) {
            GameScreen.changeState(R.layout.layout_demo_ended);
            GameScreen.gameState = 159741;
        }
        ActivityNavigator.openScreen(javax.microedition.midlet.d.brv);
    }

    public static String getSupportText(String language) {
        return DemoState.getLocalizedResources(language).getString(R.string.MAINTEXT_SUPPORT);
    }

    /**
     * With no trials left, and ads demo mode off or trials limited, returns the no-more-trials
     * text. Otherwise starts from the time text, appends a trial count or unlimited text, then
     * replaces $ with the count.
     */
    public static String getDemoMenuText(String language) {
        String text;
        String demoText;
        Resources res = DemoState.getLocalizedResources(language);
        int trials = AppUtils.toInt(AppUtils.getPreference("PREFERENCES_DEMO_ATTEMPTS", DemoState.defaultDemoAttempts));
        if (trials == 0 && (!DemoState.adsDemoMode || DemoState.limitedTrials)) {
            text = res.getString(R.string.MAINTEXT_MAIN_MENU_NO_MORE_TRIALS);
        } else {
            String text2 = res.getString(R.string.MAINTEXT_MAIN_MENU_DEMO_TIME);
            if (DemoState.adsEnabled && DemoState.adsDemoMode) {
                text2 = res.getString(R.string.MAINTEXT_MAIN_MENU_DEMO_TIME_ADS_MATCH);
                // Only the first 7 codes are checked and the loop does not stop, so the last match
                // wins.
                for (int i = 0; i < 7; i++) {
                    if (DemoState.gameLanguage.equalsIgnoreCase(AppUtils.languageCodes[i])) {
                        text2 = res.getString(AppUtils.adsMatchTextIds[i]);
                    }
                }
            } else {
                res.getString(R.string.MAINTEXT_MINUTE);
                res.getString(R.string.MAINTEXT_SECOND);
                // demoTime is in milliseconds: 300000 becomes 300, set into the SECOND text that
                // fills (TIME).
                long time = AppUtils.parseLong(DemoState.demoTime) / 1000;
                text2 = DemoState.replaceToken(text2, "(TIME)", String.valueOf(DemoState.replaceToken(res.getString(R.string.MAINTEXT_SECOND), "(SECOND)", String.valueOf(time))));
            }
            if (trials > 0) {
                if (!DemoState.adsEnabled || !DemoState.adsDemoMode || DemoState.limitedTrials) {
                    demoText = " " + DemoState.replaceToken(res.getString(R.string.MAINTEXT_MAIN_MENU_DEMO_TRIALS), "(TRIALS)", String.valueOf(trials));
                } else {
                    demoText = " " + res.getString(R.string.MAINTEXT_MAIN_MENU_DEMO_UNLIMITED_TRIALS);
                }
                text2 = text2 + demoText;
            } else if (DemoState.adsEnabled && DemoState.adsDemoMode) {
                text2 = text2 + " " + res.getString(R.string.MAINTEXT_MAIN_MENU_DEMO_UNLIMITED_TRIALS);
            }
            text = DemoState.replaceToken(text2, "$", String.valueOf(trials));
        }
        return text;
    }

    public static void setLanguageForSms(String language) {
        setLanguageForWrapper(language, true);
    }

    public static String getLanguageText(String language) {
        return DemoState.getLanguageText(language);
    }

    /**
     * Checks permissions the package declares, not whether they are granted; matching is
     * case-sensitive and any exception yields false.
     */
    public static boolean hasPermission(String permName) {
        boolean hasPerm = false;
        try {
            PackageInfo pi = AppUtils.getContext().getPackageManager().getPackageInfo(AppUtils.getContext().getPackageName(), 4096);
            if (pi.requestedPermissions != null) {
                for (String requested : pi.requestedPermissions) {
                    if (requested.equals(permName)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return hasPerm;
    }

    /**
     * Maps game codes to wrapper codes and stores the lowercased result in DemoState, LocaleHelper
     * and preferences. Example: PT on a device whose country is BR gives br; ES outside ES gives
     * ec; FR is just lowercased.
     */
    public static void setLanguageForWrapper(String language, boolean reInitProfile) {
        AppUtils.log(" setLanguageForSMSModule = " + language);
        // The field is reset right after copying, so it reads false after every call and z equals
        // the argument.
        DemoUnlock.reInitProfile = reInitProfile;
        boolean z = DemoUnlock.reInitProfile;
        DemoUnlock.reInitProfile = false;
        AppUtils.log(" setLanguageForWrapper = " + language + " SMSWrapperConfig.useNewLanguageDetectionRule true reInitProfile " + z);
        if (language.equalsIgnoreCase("SP")) {
            language = "es";
        } else if (language.equalsIgnoreCase("LATAM") || language.equalsIgnoreCase("ES_LATAM")) {
            language = "ec";
        } else if (language.equalsIgnoreCase("SC")) {
            language = "zt";
        } else if (language.equalsIgnoreCase("PT") && DemoState.localeHelper != null && LocaleHelper.getLocale().getCountry().equalsIgnoreCase("BR")) {
            language = "br";
        } else if (language.equalsIgnoreCase("ES") && DemoState.localeHelper != null && !LocaleHelper.getLocale().getCountry().equalsIgnoreCase("ES")) {
            language = "ec";
        }
        DemoState.wrapperLanguage = language.toLowerCase();
        LocaleHelper.setLanguage(DemoState.wrapperLanguage);
        AppUtils.log(" current wrapper language = " + DemoState.wrapperLanguage);
        AppUtils.savePreference("PREFERENCES_GAME_LANGUAGE", DemoState.wrapperLanguage);
        // Before the first profile init, ProfileInitTask runs on a new thread; afterwards reinit
        // runs on the calling thread.
        if (z) {
            if (!DemoState.profileInitialized) {
                new Thread(new ProfileInitTask()).start();
                return;
            }
            DemoState.reInitProfileRequested = true;
            AppUtils.log(" Reinitprofile in setLanguageForWrapper 1");
            DemoState.reinitProfile();
        }
    }

    public static void scheduleDemoAlarm() {
        AppUtils.getContext().getPackageName();
        Intent intent = new Intent(AppUtils.getContext(), DemoUnlockReceiver.class);
        PendingIntent pIntent = PendingIntent.getBroadcast(AppUtils.getContext(), 0, intent, 134217728);
        AlarmManager am = (AlarmManager) AppUtils.getContext().getSystemService("alarm");
        // The cheat preference wins over the specific-time one: 30 s versus 1800 s (30 minutes).
        if (AppUtils.getBooleanPreference("PREFERENCES_CHEAT_PROMO_TIME", false)) {
            DEMO_INTERVAL_REAL_TIME = DEMO_INTERVAL_REAL_TIME_CHEAT;
        } else if (AppUtils.getBooleanPreference("PREFERENCES_CHECKING_SPECIFIC_TIME", false)) {
            DEMO_INTERVAL_REAL_TIME = 1800;
        }
        // Only the first call ever records the launch flag and current elapsed time; later calls
        // keep it.
        if (!AppUtils.getBooleanPreference("PREFERENCES_FIRST_LAUNCH_TIME", false)) {
            AppUtils.savePreference("PREFERENCES_FIRST_LAUNCH_TIME", Boolean.valueOf(true));
            AppUtils.savePreference("PREFERENCES_LAST_SAVE_CLOCK_TIME", Long.valueOf(SystemClock.elapsedRealtime()));
        }
        // Fires DEMO_INTERVAL_REAL_TIME * 1000 ms after now by SystemClock.elapsedRealtime: 43200
        // * 1000 = 43200000 fits in int.
        am.set(3, SystemClock.elapsedRealtime() + ((long) (DEMO_INTERVAL_REAL_TIME * 1000)), pIntent);
    }

    public static String getWrapperValue() {
        return DemoState.getWrapperValue();
    }

    /**
     * Sets IGP language and wrapper mode and state, starts game language init when the
     * start-activity setup allows, and loads ads when they are on outside ads demo mode in a
     * non-lite build.
     */
    public static void initLanguageAndAds() {
        Resources resources = Start.instance.getResources();
        DemoState.igpLanguage = android.support.a.a.b.bH();
        AppContextProvider.wrapperMode = 1;
        AppContextProvider.wrapperState = 1;
        String language = DemoState.igpLanguage;
        if (IGP.getInstance() == null) {
            IgpLauncher.forwardLog(language);
        }
        if ((!DemoState.useStartActivity && !DemoState.liteVersion) || (DemoState.useStartActivity && DemoState.startActivityReady)) {
            GameScreen.initGameLanguage();
        }
        if (DemoState.adsEnabled && !DemoState.adsDemoMode) {
            Start.adsLocation = resources.getString(R.string.ads_location);
            if (!DemoState.liteVersion) {
                AdsLoader.loadAds();
            }
        }
    }

    /**
     * Reloads the share age list into DemoState, then takes the age from it or the default when
     * absent.
     */
    public static int getShareAgeValue() {
        DemoState.shareAgeList = AppUtils.getStringPreference("PREFERENCES_LIST_GAME_SHARE_AGE");
        if (DemoState.shareAgeList != null && !DemoState.shareAgeList.equalsIgnoreCase("") && !DemoState.shareAgeList.equalsIgnoreCase("null")) {
            return AppContextProvider.getAgeFromList();
        }
        return AppContextProvider.getDefaultAge(false);
    }

    /**
     * On API 22 and lower permissions are granted at install, so this returns true, and the
     * short-circuit keeps checkSelfPermission, added in API 23, from running there.
     */
    public static boolean canSendSms() {
        if (Build.VERSION.SDK_INT <= 22 || Start.instance.checkSelfPermission("android.permission.SEND_SMS") == 0) {
            return true;
        }
        return false;
    }

    public static boolean canReadPhoneState() {
        if (Build.VERSION.SDK_INT <= 22 || Start.instance.checkSelfPermission("android.permission.READ_PHONE_STATE") == 0) {
            return true;
        }
        return false;
    }

    public static void requestSmsPermission() {
        new Thread(new SmsPermissionTask()).start();
    }

    /**
     * Presets flags for permissions already held so SmsPhonePermissionTask sees them after its
     * request.
     */
    public static void requestSmsAndPhonePermissions() {
        if (canSendSms()) {
            AppContextProvider.hasSmsPermission = true;
        }
        if (canReadPhoneState()) {
            AppContextProvider.hasPhonePermission = true;
        }
        new Thread(new SmsPhonePermissionTask()).start();
    }

    public static void requestPermissionsDelayed() {
        if (canSendSms()) {
            AppContextProvider.hasSmsPermission = true;
        }
        if (canReadPhoneState()) {
            AppContextProvider.hasPhonePermission = true;
        }
        new Thread(new DelayedPermissionTask()).start();
    }

    public static boolean isParsingProfile() {
        AppUtils.log(" DemoUnlock call isParsingProfile SMSModel.isinitProfileListForDIGP = " + DemoState.isInitProfileListForDigp + " SMSModel.isinitProfileListForTnB = " + DemoState.isInitProfileListForTnb);
        return DemoState.isInitProfileListForDigp || DemoState.isInitProfileListForTnb;
    }

    public static void clearProfileParsingFlags() {
        DemoState.isInitProfileListForDigp = false;
        DemoState.isInitProfileListForTnb = false;
    }

    /**
     * Returns an empty string when the profile has no ID; DemoState.profile itself must be
     * non-null.
     */
    public static String getProfileId() {
        String profileId = "";
        if (DemoState.profile.ID != null) {
            return DemoState.profile.ID.getValue(4, 0);
        }
        return profileId;
    }

    public static void startDemoTimerIfNotUnlocked() {
        if (!AppUtils.isFlagSet("PREFERENCES_GAME_UNLOCKED")) {
            DemoState.demoTimerRunning = true;
            DemoState.startDemoTimer();
        }
    }

    /**
     * DemoState.demoHandler must be non-null; any pending timer tick is removed.
     */
    public static void stopDemoTimer() {
        AppUtils.log("Call Stop Demo Timer");
        DemoState.demoTimerRunning = false;
        Handler handler = DemoState.demoHandler;
        handler.removeCallbacks(DemoState.demoTimerRunnable);
    }

    /**
     * Returns 2 when d.brQ is set and an SMS was recorded as sent, 1 when only d.brQ is set, else
     * 0.
     */
    public static int getDemoState() {
        int state = 0;
        if (javax.microedition.midlet.d.brQ && AppUtils.getBooleanPreference("PREFERENCES_SMS_WAS_SENT", false)) {
            state = 2;
        } else if (javax.microedition.midlet.d.brQ) {
            state = 1;
        }
        AppUtils.log(" getDemoState = " + state);
        return state;
    }

    public static boolean isDemoActive() {
        return DemoState.demoModeEnabled && DemoState.demoRunning;
    }

    public static int getDemoCount() {
        return DemoState.getDemoCount();
    }
}
