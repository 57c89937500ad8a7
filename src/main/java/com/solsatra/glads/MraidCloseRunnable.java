package com.solsatra.glads;

/**
 * Removes the MRAID banner, so the next loadAd starts afresh.
 */
final class MraidCloseRunnable implements Runnable {
    @Override
    public void run() {
        MraidBannerAd.removeAdView();
        if (MraidBannerAd.mraidView != null) {
            MraidBannerAd.mraidView.destroy();
        }
        MraidBannerAd.mraidView = null;
        MraidBannerAd.trackingData = null;
        MraidBannerAd.prepared = false;
        MraidBannerAd.closing = false;
    }
}
