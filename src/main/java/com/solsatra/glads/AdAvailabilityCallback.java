/*
 * Receives ad-availability updates, forwards the location and availability to AdsLoader first,
 * then logs a line naming availability 0, 1 or 2; any other value is forwarded with no
 * availability log line.
 */
package com.solsatra.glads;

import com.solsatra.android.GloftMC4M.AdsLoader;

public class AdAvailabilityCallback {
    public void onAdAvailable(String location, int availability) {
        AdsLoader.log("onNotifyAdAvailableCallback: location: " + location);
        AdsLoader.onAdAvailable(location, availability);
        switch (availability) {
            case 0:
                AdsLoader.log("onNotifyAdAvailableCallback: adAvailability: AD_NOT_AVAILABLE");
                break;
            case 1:
                AdsLoader.log("onNotifyAdAvailableCallback: adAvailability: AD_AVAILABLE_CAPPING_REACHED");
                break;
            case 2:
                AdsLoader.log("onNotifyAdAvailableCallback: adAvailability: AD_AVAILABLE");
                break;
        }
    }
}
