/*
 * Stand-in for the wrapper's build configuration (com.solsatra.android.wrapper.WrapperConfig): the
 * values this build is made with.
 */
package com.solsatra.android.wrapper;

public final class WrapperConfig {
    private WrapperConfig() {
    }

    /** The game runs in landscape. */
    public static String orientation = "sensorLandscape";
    /** Screen sizes are read without the system bars. */
    public static boolean useRealScreenSize = false;
}
