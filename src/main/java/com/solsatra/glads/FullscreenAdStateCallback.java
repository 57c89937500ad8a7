/*
 * Forwards each fullscreen ad state to AdsLoader, then logs a line naming state 0, 1 or 2; any
 * other state is forwarded without a state log line.
 */
package com.solsatra.glads;

import com.solsatra.android.GloftMC4M.AdsLoader;

public class FullscreenAdStateCallback {
    public void onStateChanged(int state) {
        AdsLoader.onFullscreenAdStateChanged(state);
        switch (state) {
            case 0:
                AdsLoader.log("SetFullscreenAdChangeCallback State FULLSCREEN_AD_STATE_QUERY");
                break;
            case 1:
                AdsLoader.log("SetFullscreenAdChangeCallback State FULLSCREEN_AD_STATE_ON_SCREEN");
                break;
            case 2:
                AdsLoader.log("SetFullscreenAdChangeCallback State FULLSCREEN_AD_STATE_FINISHED");
                break;
        }
    }
}
