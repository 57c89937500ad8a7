package com.solsatra.glads;

/**
 * Waits up to the interstitial timeout for the fullscreen page to load; when it hasn't, the
 * request falls back.
 */
final class FullScreenTimerTask implements Runnable {
    private int timeout;
    private boolean isVideo;
    private String location;

    FullScreenTimerTask(int timeout, boolean isVideo, String location) {
        this.timeout = timeout;
        this.isVideo = isVideo;
        this.location = location;
    }

    @Override
    public void run() {
        long end = System.currentTimeMillis() + timeout * 1000L;
        while (!GLAdsManager.fullScreenTimerDone && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
        synchronized (GLAdsManager.class) {
            if (GLAdsManager.fullScreenTimerDone) {
                return;
            }
            GLAdsManager.setFullScreenTimerDone(true);
        }
        fallBack(location, isVideo);
    }

    /**
     * An interstitial falls back to the offline ad. An offline page gives no reward, so a
     * rewarded video ends without an ad.
     */
    static void fallBack(String location, boolean isVideo) {
        if (isVideo) {
            GLAdsManager.setFullScreenState(2, false);
            GLAdsManager.notifyFullScreenFinished(AdStatus.NO_FILL);
        } else {
            GLAdsManager.showOfflineFullScreen(location);
        }
    }
}
