package com.solsatra.glads;

import android.webkit.WebSettings;

/**
 * Runs on the ad container's thread once it is set: reads the web view user agent that requests
 * send.
 */
final class ContainerReadyTask implements Runnable {
    @Override
    public void run() {
        GLAdsManager.userAgent = WebSettings.getDefaultUserAgent(GLAdsManager.getAdContainer().getContext());
    }
}
