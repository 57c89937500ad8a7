/*
 * Applies MraidBannerAd's shared layout params to its banner view, if one exists.
 */
package com.solsatra.glads;

final class LayoutUpdateRunnable implements Runnable {
    public final void run() {
        if (MraidBannerAd.mraidView != null) {
            MraidBannerAd.mraidView.setLayoutParams(MraidBannerAd.layoutParams);
        }
    }
}
