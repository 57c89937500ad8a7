/*
 * Stand-in for the wrapper's ads start-up; the ad services aren't rebuilt and the stand-in has
 * nothing to start.
 */
package com.solsatra.android2d.adsmanager;

public final class AdsManager {
    private AdsManager() {
    }

    public static void start() {
    }

    public static void onFederationInit() {
    }
}
