/*
 * Stand-in for the wrapper's ads helper; the ad services aren't rebuilt and the stand-in has
 * nothing to set up.
 */
package com.solsatra.android2d.helper;

public final class AdsHelper {
    private AdsHelper() {
    }

    public static void initialize() {
    }
}
