package com.solsatra.glads;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Settings that the ad response gives for a programmatic ad (its "programmatic" object). Without
 * one the ad is not programmatic and urls open as the page commands say.
 */
public final class ProgrammaticConfig {
    /** Command that a clicked url is handed to, e.g. "link:" or "browser:". */
    String prefix = "link:";
    /** Click tracking urls, requested when the user leaves the ad through a click. */
    Vector<String> pendingUrls = new Vector<String>();
    /** Whether "link:" and "browser:" urls are taken as plain urls inside the ad. */
    boolean passThrough;
    String userAgent = "";
    private boolean programmatic;
    private boolean multiWindow;
    private JSONObject source;

    boolean isProgrammatic() {
        return programmatic;
    }

    boolean isMultiWindowEnabled() {
        return multiWindow;
    }

    /** Takes the settings of a new ad; null gives the defaults. */
    void set(JSONObject settings) {
        source = settings;
        refresh();
    }

    /** Reads the current ad's settings again, which restores the click urls sent so far. */
    void refresh() {
        JSONObject settings = source != null ? source : new JSONObject();
        programmatic = source != null;
        prefix = settings.optString("prefix", "link:");
        passThrough = settings.optBoolean("pass_through");
        multiWindow = settings.optBoolean("multi_window");
        userAgent = settings.optString("user_agent");
        pendingUrls.clear();
        JSONArray urls = settings.optJSONArray("pending_urls");
        for (int i = 0; urls != null && i < urls.length(); i++) {
            pendingUrls.add(urls.optString(i));
        }
    }
}
