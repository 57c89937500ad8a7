/*
 * Stand-in for the android2d ads display façade (com.solsatra.android2d.ads.AdDisplay), which
 * ScreenController.onCrmCallback calls when the CRM decides on an ad. It hands the request to the
 * game's ad client, com.solsatra.glads.GLAdsManager, which AdsLoader has set up.
 */
package com.solsatra.android2d.ads;

import com.solsatra.android.GloftMC4M.AdsLoader;
import com.solsatra.glads.GLAdsManager;

public final class AdDisplay {
    private AdDisplay() {
    }

    /** Shows a banner for the location; the int is passed on to GLAdsManager.loadBanner. */
    public static void showBanner(String location, int value) {
        // Without AdsLoader.loadAds (lite or demo builds) there is no ad container to show it in.
        if (GLAdsManager.getAdContainer() != null) {
            GLAdsManager.loadBanner(location, value);
        }
    }

    /** Shows an interstitial, or a rewarded video when isVideo is set. */
    public static void showFullscreen(String location, boolean isVideo) {
        if (GLAdsManager.getAdContainer() != null) {
            AdsLoader.fullscreenFinished = false;
            GLAdsManager.loadFullScreenInBackground(location, isVideo);
        }
    }
}
