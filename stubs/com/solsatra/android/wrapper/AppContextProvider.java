/*
 * Small working replacement for the Android wrapper's context provider, which is outside code
 * that can't be had. It holds only the members that the project's code calls.
 */
package com.solsatra.android.wrapper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.solsatra.android.GloftMC4M.AppUtils;
import com.solsatra.android.GloftMC4M.OnlineService;
import com.solsatra.android.GloftMC4M.R;
import com.solsatra.android.GloftMC4M.Start;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;

import javax.microedition.midlet.d;

import org.json.JSONObject;

public final class AppContextProvider {
    /** Setting (system property) with the base URL of the legal pages. */
    public static final String LEGAL_URL_SETTING = "gloftmc4m.legal.url";
    public static boolean hasSmsPermission;
    public static boolean hasPhonePermission;
    public static int wrapperMode;
    public static int wrapperState;
    private static CountDownLatch permissionAnswer;
    /** The JSON object that parseJson read last; getText looks its texts up. */
    private static JSONObject parsedJson;

    private AppContextProvider() {
    }

    /** Opens a resource that is packed with the application's classes, or returns null. */
    public static InputStream getResourceAsStream(String name) {
        return AppContextProvider.class.getResourceAsStream(name);
    }

    /** The game activity, or the wrapper's Start activity before the game runs. */
    public static Activity getActivity() {
        return d.brv != null ? d.brv : Start.instance;
    }

    public static Context getContext() {
        return getActivity();
    }

    /** The device id sent as x-up-gl-hdidfv: the Android id, or "" when there is none. */
    public static String getHdidfv(Activity activity) {
        String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }

    public static void requestPermission(String permission, Activity activity) {
        requestPermissions(new String[]{permission}, activity);
    }

    /**
     * Asks the user for the permissions and waits, on the calling worker thread, for the answer;
     * then hasSmsPermission and hasPhonePermission tell what is granted.
     */
    public static void requestPermissions(final String[] permissions, final Activity activity) {
        boolean granted = true;
        for (String permission : permissions) {
            granted &= activity.checkSelfPermission(permission) == 0;
        }
        if (!granted) {
            permissionAnswer = new CountDownLatch(1);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.requestPermissions(permissions, 1);
                }
            });
            try {
                permissionAnswer.await();
            } catch (InterruptedException e) {
                return;
            }
        }
        hasSmsPermission = activity.checkSelfPermission("android.permission.SEND_SMS") == 0;
        hasPhonePermission = activity.checkSelfPermission("android.permission.READ_PHONE_STATE") == 0;
    }

    /** Called by Start with the user's answer; releases the waiting request. */
    public static void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        if (permissionAnswer != null) {
            permissionAnswer.countDown();
        }
    }

    /** Opens the system share sheet with the game's name and its store page. */
    public static void share(int state, boolean ageChecked) {
        Activity activity = getActivity();
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.MIDlet_Name) + " https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(send, null));
    }

    /** Shares once the age list has been applied. */
    public static void shareWithAgeList(int state) {
        share(state, true);
    }

    /** The minimum age for sharing: the first entry of the saved age list. */
    public static int getAgeFromList() {
        return Integer.parseInt(AppUtils.getStringPreference("PREFERENCES_LIST_GAME_SHARE_AGE").split(",")[0].trim());
    }

    /** The minimum age for sharing when no list is saved: 13, or 16 where the strict rule applies. */
    public static int getDefaultAge(boolean strict) {
        return strict ? 16 : 13;
    }

    /** The game's language (an ISO code): the wrapper's own screens are shown in it. */
    public static void setLanguage(String language) {
        com.solsatra.android.GloftMC4M.LocaleHelper.setLanguage(language);
    }

    /** The device's country code (ISO 3166), from its locale. */
    public static String getCountry() {
        return com.solsatra.android.GloftMC4M.LocaleHelper.getLocale().getCountry();
    }

    /** Maker and model of the device, or "Unknown" when the system gives none. */
    public static String getDeviceName() {
        String model = Build.MODEL;
        if (model == null || model.length() == 0) {
            return "Unknown";
        }
        return Build.MANUFACTURER != null && !model.startsWith(Build.MANUFACTURER) ? Build.MANUFACTURER + " " + model : model;
    }

    /** Memory (bytes) the system could still give to apps. */
    public static long getAvailableMemory() {
        android.app.ActivityManager.MemoryInfo info = new android.app.ActivityManager.MemoryInfo();
        ((android.app.ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info.availMem;
    }

    public static boolean isNetworkReady() {
        NetworkInfo info = ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getPrivacyUrl(String language) {
        return legalUrl("privacy", language);
    }

    public static String getEulaUrl(String language) {
        return legalUrl("eula", language);
    }

    public static String getTermsUrl(String language) {
        return legalUrl("terms", language);
    }

    private static String legalUrl(String page, String language) {
        return System.getProperty(LEGAL_URL_SETTING, "http://127.0.0.1:8765/legal/") + page + "?lang=" + language;
    }

    public static String getAndroidId() {
        return getHdidfv(getActivity());
    }

    public static String getSerial() {
        return Build.SERIAL != null ? Build.SERIAL : "";
    }

    /** No advertising id service in this build, so the id is empty. */
    public static String getAdvertisingId() {
        return "";
    }

    /** 1 when the user limits ad tracking; without an advertising id there is nothing to limit. */
    public static int getAdOptOut() {
        return 0;
    }

    /** 0 when a location fix is known; this build asks for no location, so never. */
    public static int getLocationStatus() {
        return 1;
    }

    public static double getLatitude() {
        return 0;
    }

    public static double getLongitude() {
        return 0;
    }

    public static float getLocationAccuracy() {
        return 0;
    }

    /** The wrapper counts open connections; nothing to release here. */
    public static void onConnectionClosed() {
    }

    public static void prepareDirectory(String path) {
        new File(path).mkdirs();
    }

    /** Calls Federation up: its client may send requests from now on. */
    public static void callFederation() {
        OnlineService.setEnabled(true);
    }

    /** Parses a JSON object of texts keyed by language; text that can't be parsed leaves none. */
    public static void parseJson(String json) {
        try {
            parsedJson = new JSONObject(json);
        } catch (Exception e) {
            parsedJson = null;
        }
    }

    /** The text under key in the object parseJson read last, or null. */
    public static String getText(String key) {
        return parsedJson != null ? parsedJson.optString(key, null) : null;
    }

    /** The upgrade status that Federation's last environment answer carried, or null. */
    public static String getUpgradeStatus() {
        return OnlineService.getUpdateAvailability();
    }
}
