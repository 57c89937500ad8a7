package com.solsatra.glads;

/**
 * Waits up to the banner timeout for the banner page to load; when it hasn't, the offline banner
 * is shown instead.
 */
final class BannerTimerTask implements Runnable {
    private int timeout;
    private String location;

    BannerTimerTask(int timeout, String location) {
        this.timeout = timeout;
        this.location = location;
    }

    @Override
    public void run() {
        long end = System.currentTimeMillis() + timeout * 1000L;
        while (!GLAdsManager.bannerTimerDone && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
        synchronized (GLAdsManager.class) {
            if (GLAdsManager.bannerTimerDone) {
                return;
            }
            GLAdsManager.markBannerTimerDone();
        }
        GLAdsManager.showOfflineBanner(location);
    }
}
