package com.solsatra.glads;

import android.view.ViewGroup;

import com.solsatra.glads.mraid.MRAIDView;

/**
 * Creates the MRAID banner's view on the container's thread and adds it in the banner slot.
 */
final class MraidLoadRunnable implements Runnable {
    private String html;
    private MraidBannerAd listener;

    MraidLoadRunnable(String html, MraidBannerAd listener, String videoMapping, boolean isRecovered) {
        this.html = html;
        this.listener = listener;
    }

    @Override
    public void run() {
        ViewGroup container = GLAdsManager.getAdContainer();
        MraidBannerAd.mraidView = new MRAIDView(container.getContext(), GLAdsManager.getBaseUrl(), html, MraidBannerAd.supportedFeatures, listener, listener);
        MraidBannerAd.updateLayoutParams();
        container.addView(MraidBannerAd.mraidView, MraidBannerAd.layoutParams);
    }
}
