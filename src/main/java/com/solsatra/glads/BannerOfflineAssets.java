/*
 * Forwards each static call to one shared OfflineAssets instance that holds the banner offline
 * pages, so callers reach them without keeping an object.
 */
package com.solsatra.glads;

import org.json.JSONArray;

/**
 * The offline banner ads (see OfflineAssets).
 */
final class BannerOfflineAssets {
    /**
     * Created once when the class loads; reset clears its pages but keeps this instance.
     */
    private static OfflineAssets assets = new OfflineAssets();

    static void setLanguage(int index) {
        assets.setLanguage(index);
    }

    static void loadAssets(JSONArray array, int index) {
        assets.loadAssets(array, index);
    }

    static String getLocalAsset() {
        return assets.getLocalAsset();
    }

    static String getDefaultAsset() {
        return assets.getDefaultAsset();
    }

    static void reset() {
        assets.reset();
    }
}
