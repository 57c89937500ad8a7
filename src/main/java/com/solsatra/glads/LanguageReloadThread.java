package com.solsatra.glads;

/**
 * Loads the offline ads again, after the language has changed.
 */
class LanguageReloadThread extends Thread {
    @Override
    public void run() {
        GLAdsManager.startBannerOfflineConnection();
        GLAdsManager.startFullScreenAdOfflineConnection();
    }
}
