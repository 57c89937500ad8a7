/*
 * Forwards each static call to one shared OfflineAssets that holds the fullscreen offline pages,
 * apart from the banner store, so each keeps its own language and pages.
 */
package com.solsatra.glads;

import org.json.JSONArray;

/**
 * The offline fullscreen ads (see OfflineAssets).
 */
final class FullScreenOfflineAssets {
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

    /**
     * True when the page for the current language or the default page is non-empty.
     */
    static boolean isAdReady() {
        return assets.isAdReady();
    }
}
