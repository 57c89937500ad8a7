/*
 * Small working replacement for the Android wrapper's context provider, which is outside code
 * that can't be had. It holds only the members that the project's code calls.
 */
package com.solsatra.android.wrapper;

import android.app.Activity;
import android.content.Context;

import com.solsatra.android.GloftMC4M.OnlineService;

import java.io.InputStream;

import org.json.JSONObject;

public final class AppContextProvider {
    /** The JSON object that parseJson read last; getText looks its texts up. */
    private static JSONObject parsedJson;
    private static Activity activity;

    private AppContextProvider() {
    }

    /** The game activity hands itself in when it is created. */
    public static void setActivity(Activity game) {
        activity = game;
    }

    /** The running game activity. */
    public static Activity getActivity() {
        return activity;
    }

    /** The game activity, so that activities started from it need no new task. */
    public static Context getContext() {
        return activity;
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

    /** Opens a resource that is packed with the application's classes, or returns null. */
    public static InputStream getResourceAsStream(String name) {
        return AppContextProvider.class.getResourceAsStream(name);
    }
}
