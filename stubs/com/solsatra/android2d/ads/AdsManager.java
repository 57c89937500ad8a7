/*
 * Stand-in for the wrapper's ad-session manager (the members left after the shared façades); the
 * ad services aren't rebuilt. It keeps the on/off switch; sessions and intervals need no state.
 */
package com.solsatra.android2d.ads;

public final class AdsManager {
    private static boolean enabled = true;

    private AdsManager() {
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void disable() {
        enabled = false;
    }

    public static void commitAdsInterval(int seconds) {
    }

    public static void finishSession() {
    }
}
