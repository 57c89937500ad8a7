package com.solsatra.glads;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Ad pages that the server hands out for showing when an ad request fails, one per language plus a
 * default. The server's "assets" array holds {"lang": code, "html": page}; the default has lang "".
 */
final class OfflineAssets {
    private HashMap<String, String> pages = new HashMap<String, String>();
    private int language;

    synchronized void setLanguage(int index) {
        language = index;
    }

    synchronized void loadAssets(JSONArray assets, int index) {
        pages.clear();
        language = index;
        for (int i = 0; i < assets.length(); i++) {
            JSONObject asset = assets.optJSONObject(i);
            if (asset != null) {
                pages.put(asset.optString("lang"), asset.optString("html"));
            }
        }
    }

    /** The page in the game's language, or "". */
    synchronized String getLocalAsset() {
        String page = pages.get(GLAdsManager.languageCodes[language]);
        return page != null ? page : "";
    }

    synchronized String getDefaultAsset() {
        String page = pages.get("");
        return page != null ? page : "";
    }

    synchronized void reset() {
        pages.clear();
    }

    boolean isAdReady() {
        return getLocalAsset().length() > 0 || getDefaultAsset().length() > 0;
    }
}
