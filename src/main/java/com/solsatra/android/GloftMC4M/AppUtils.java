package com.solsatra.android.GloftMC4M;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * The wrapper's context, log and preference helpers. Preferences live in one SharedPreferences
 * file, so the demo, trial and purchase flags survive a restart.
 */
public final class AppUtils {
    /** Game language codes, matched in order to the ads-match demo texts in adsMatchTextIds. */
    public static String[] languageCodes = {"EN", "DE", "FR", "IT", "ES", "BR", "PT"};
    public static int[] adsMatchTextIds = {R.string.MAINTEXT_MAIN_MENU_DEMO_TIME_ADS_MATCH_EN, R.string.MAINTEXT_MAIN_MENU_DEMO_TIME_ADS_MATCH_DE,
            R.string.MAINTEXT_MAIN_MENU_DEMO_TIME_ADS_MATCH_FR, R.string.MAINTEXT_MAIN_MENU_DEMO_TIME_ADS_MATCH_IT, R.string.MAINTEXT_MAIN_MENU_DEMO_TIME_ADS_MATCH_ES,
            R.string.MAINTEXT_MAIN_MENU_DEMO_TIME_ADS_MATCH_BR, R.string.MAINTEXT_MAIN_MENU_DEMO_TIME_ADS_MATCH_PT};
    private static Context context;

    private AppUtils() {
    }

    /** Keeps the application context; Start and DemoUnlockReceiver set it before anything else runs. */
    public static void setContext(Context c) {
        context = c.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    private static SharedPreferences prefs() {
        return context.getSharedPreferences("wrapper", Context.MODE_PRIVATE);
    }

    public static void log(String msg) {
        Log.i("GloftMC4M", msg);
    }

    public static void debugLog(String msg) {
        Log.d("GloftMC4M", msg);
    }

    /** Stores an Integer, Long or Boolean as such, anything else as its text. */
    public static void savePreference(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.commit();
    }

    public static Object getPreference(String key, Object defValue) {
        Object value = prefs().getAll().get(key);
        return value != null ? value : defValue;
    }

    public static boolean getBooleanPreference(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static String getStringPreference(String key) {
        return prefs().getString(key, null);
    }

    public static boolean isFlagSet(String key) {
        return getBooleanPreference(key, false);
    }

    public static int toInt(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value).trim());
    }

    public static long parseLong(String value) {
        return Long.parseLong(value.trim());
    }
}
