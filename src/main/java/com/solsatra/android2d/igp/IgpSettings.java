/*
 * Settings and state of the in-game promotion. The run counts drive IgpLauncher.launchIgp's
 * schedule at start: the first show comes at run runsBeforeFirstShow; with showRuns below 0 it
 * shows then and every third run after; with showRuns 0 never; with showRuns above 0 it waits
 * pauseRuns runs (in-game only), shows showRuns runs, then rests cooldownRuns runs.
 */
package com.solsatra.android2d.igp;

import android.content.pm.PackageManager;

import com.solsatra.android.wrapper.AppContextProvider;

public final class IgpSettings {
    static int runsBeforeFirstShow = 1;
    static int showRuns = -1;
    static int pauseRuns;
    static int cooldownRuns;
    /** Set to bring a run count above runsBeforeFirstShow back to it at the next start. */
    static boolean runCountReset;
    /** True during the pause runs, when the promotion is offered in the game's menus only. */
    static boolean midlet;
    static boolean launching;
    /** 2 when the first automatic show had ads available, 3 when not. */
    static int launchType;

    private IgpSettings() {
    }

    public static int getRunsBeforeFirstShow() {
        return runsBeforeFirstShow;
    }

    public static int getShowRuns() {
        return showRuns;
    }

    public static int getPauseRuns() {
        return pauseRuns;
    }

    public static int getCooldownRuns() {
        return cooldownRuns;
    }

    public static boolean isRunCountResetRequested() {
        return runCountReset;
    }

    public static void clearRunCountReset() {
        runCountReset = false;
    }

    public static void setMidlet(boolean inGameOnly) {
        midlet = inGameOnly;
    }

    public static boolean isLaunching() {
        return launching;
    }

    public static void markLaunching() {
        launching = true;
    }

    public static void setLaunchType(int type) {
        launchType = type;
    }

    /** True when the catalog holds a game to promote. */
    public static boolean isIgpAvailable() {
        return IGP.catalog(AppContextProvider.getContext()).length > 0;
    }

    public static boolean isInstalled(IGP.Item item) {
        try {
            AppContextProvider.getContext().getPackageManager().getPackageInfo(item.packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
