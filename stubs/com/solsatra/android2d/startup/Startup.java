/*
 * Stand-in for the wrapper SDK's start-up; the SDK isn't rebuilt and the stand-in has nothing to
 * start.
 */
package com.solsatra.android2d.startup;

public final class Startup {
    private Startup() {
    }

    public static void init(String mode) {
    }
}
