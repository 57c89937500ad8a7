package com.solsatra.glads;

/**
 * Runs after the fullscreen ad's activity is gone. An activity that went without the ad being
 * reset (the system closed it) resets it now, so the game hears that it ended; then the game's
 * audio goes on.
 */
final class PostCloseRunnable implements Runnable {
    @Override
    public void run() {
        if (GLAdsManager.fullScreenState != 2) {
            GLAdsManager.resetAds(false, true);
        }
        GLAdsManager.resumeAdAudio();
    }
}
