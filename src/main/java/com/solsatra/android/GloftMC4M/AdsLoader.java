/*
 * Placeholder so that DemoUnlock compiles in the shell branch; the ads branch owns AdsLoader and
 * its version replaces this one at merge.
 */
package com.solsatra.android.GloftMC4M;

public final class AdsLoader {
    public static void loadAds() {
        AppUtils.log("AdsLoader.loadAds");
    }
}
