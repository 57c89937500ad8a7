/*
 * Logs why a fullscreen ad will not be shown: each of the six reason codes in the switch maps to a
 * log line naming that reason, and any other code logs nothing. Unlike the other callbacks, it
 * forwards nothing to AdsLoader and returns nothing, so it only affects the log.
 */
package com.solsatra.glads;

import com.solsatra.android.GloftMC4M.AdsLoader;

public class FullscreenNotDisplayCallback {
    public void onNotDisplayReason(int reason) {
        switch (reason) {
            case 207956:
                AdsLoader.log("SetFullScreenAdWillNotDisplayCallback FullScreen AD_NOT_DISPLAY_REASON_NONE");
                break;
            case 209321:
                AdsLoader.log("SetFullScreenAdWillNotDisplayCallback FullScreen AD_NOT_DISPLAY_REASON_INVALID_FORMAT");
                break;
            case 207943:
                AdsLoader.log("SetFullScreenAdWillNotDisplayCallback FullScreen AD_NOT_DISPLAY_REASON_NETWORK_ERROR");
                break;
            case 207944:
                AdsLoader.log("SetFullScreenAdWillNotDisplayCallback FullScreen AD_NOT_DISPLAY_REASON_NO_AD_AVAILABLE");
                break;
            case 207942:
                AdsLoader.log("SetFullScreenAdWillNotDisplayCallback FullScreen AD_NOT_DISPLAY_REASON_TIMEOUT");
                break;
            case 212346:
                AdsLoader.log("SetFullScreenAdWillNotDisplayCallback FullScreen AD_NOT_DISPLAY_REASON_CANCELLED");
                break;
        }

    }
}
