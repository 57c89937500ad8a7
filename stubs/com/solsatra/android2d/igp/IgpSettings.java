/*
 * Placeholder so that IgpLauncher compiles in the shell branch; the online branch owns
 * IgpSettings and its version replaces this one at merge.
 */
package com.solsatra.android2d.igp;

final class IgpSettings {
    private static boolean launching;
    private static boolean midlet;
    private static int launchType;

    static void setMidlet(boolean b) {
        midlet = b;
    }

    static int getRunsBeforeFirstShow() {
        return 0;
    }

    static boolean isRunCountResetRequested() {
        return false;
    }

    static void clearRunCountReset() {
    }

    static int getShowRuns() {
        return 0;
    }

    static int getPauseRuns() {
        return 0;
    }

    static int getCooldownRuns() {
        return 0;
    }

    static boolean isLaunching() {
        return launching;
    }

    static void markLaunching() {
        launching = true;
    }

    static void setLaunchType(int type) {
        launchType = type;
    }

    static boolean isIgpAvailable() {
        return false;
    }
}
