/*
 * Decides, once per app session, whether to open the IGPLoading activity. It keeps a run counter
 * in the activity's private preferences under "NumRunGame" and reads the schedule from
 * IgpSettings. launchIgp bumps the counter, picks show or skip, and records the outcome in
 * javax.microedition.midlet.d.bsi, doing work only while that value is -1. launchLoading opens the
 * same activity without consulting the schedule. Both launch paths check and set IgpSettings'
 * launching mark first, so no second start is issued while one is marked as pending.
 */
package com.solsatra.android2d.igp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.solsatra.android.wrapper.AppContextProvider;

public final class IgpLauncher {

    /**
     * The uiType0 path applies the full schedule: first-show threshold, pause, show and cooldown
     * windows, and an optional count reset. The other path uses only the threshold with the
     * every-third-run default, and it also picks a launch type on the second run.
     */
    public static void launchIgp(int language, boolean z, boolean z2, boolean adsAvailable, boolean uiType0) {
        if (uiType0) {
            if (javax.microedition.midlet.d.bsi == -1) {
                SharedPreferences sharedpreferences = AppContextProvider.getActivity().getPreferences(Context.MODE_PRIVATE);
                // A missing key counts as zero runs, so a fresh install decides with thisRun = 1.
                int runCount = sharedpreferences.getInt("NumRunGame", 0);
                boolean show;
                if(javax.microedition.midlet.d.bsi == -1)
                {
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    IgpSettings.setMidlet(false);
                    int firstShowRun = IgpSettings.getRunsBeforeFirstShow();
                    // A pending reset pulls a counter that has gone past the threshold back to it,
                    // so the schedule restarts just after the threshold. The request is cleared
                    // either way, so it applies to one decision only.
                    if(IgpSettings.isRunCountResetRequested())
                    {
                        if(runCount > firstShowRun)
                        {
                            editor.putInt("NumRunGame", firstShowRun);
                            editor.commit();
                            runCount = firstShowRun;
                        }
                        IgpSettings.clearRunCountReset();
                    }
                    // The incremented count is committed before deciding, so this run is counted
                    // even when nothing is shown.
                    int thisRun = runCount + 1;
                    editor.putInt("NumRunGame", thisRun);
                    editor.commit();
                    int showRuns = IgpSettings.getShowRuns();
                    // Until the first-show threshold is passed, fall back to the default schedule
                    if(showRuns > 0 && thisRun <= firstShowRun)
                        showRuns = -1;
                    if(showRuns >= 0)
                    {
                        if(showRuns == 0)
                        {
                            show = false;
                        } else
                        if(showRuns <= 0)
                        {
                            show = false;
                        } else
                        {
                            // With a positive showRuns and a pause length, runs after the
                            // threshold are grouped. For firstShowRun 3, pauseRuns 2, showRuns 2
                            // and cooldownRuns 1: runs 4 and 5 pause, runs 6 and 7 show, and run 8
                            // (3+2+2+1) shows nothing and stores 3 again, so the cycle repeats
                            // from run 4.
                            int pauseRuns = IgpSettings.getPauseRuns();
                            int cooldownRuns = IgpSettings.getCooldownRuns();
                            if(pauseRuns > 0)
                            {
                                if(thisRun > firstShowRun && thisRun <= firstShowRun + pauseRuns)
                                {
                                    // Paused runs set IgpSettings' midlet flag, which was cleared
                                    // at the start of this decision.
                                    IgpSettings.setMidlet(true);
                                    show = false;
                                } else
                                if(thisRun > firstShowRun + pauseRuns && thisRun <= firstShowRun + pauseRuns + showRuns)
                                {
                                    show = true;
                                } else
                                {
                                    show = false;
                                }
                                // The rewind changes only the stored count; thisRun keeps its
                                // value for the decision already made above.
                                if(thisRun >= (showRuns + (firstShowRun + pauseRuns)) + cooldownRuns)
                                {
                                    editor.putInt("NumRunGame", firstShowRun);
                                    editor.commit();
                                }
                            } else
                            if(thisRun < showRuns + firstShowRun)
                            {
                                show = false;
                            } else
                            if(thisRun > firstShowRun)
                            {
                                // Without a pause, a show comes every showRuns runs. For
                                // firstShowRun 3 and showRuns 2, run 4 skips, and run 5 shows and
                                // stores 3, so the next launch counts as run 4 again.
                                editor.putInt("NumRunGame", firstShowRun);
                                editor.commit();
                                show = true;
                            } else
                            {
                                show = true;
                            }
                        }
                    } else
                    {
                        // Default schedule: show on the run equal to firstShowRun and on any run
                        // at least three past it. For firstShowRun 3, runs 1, 2, 4 and 5 skip,
                        // while runs 3 and 6 show. Run 6 rewinds the stored count to 3, so every
                        // third run shows from then on.
                        if((thisRun - firstShowRun < 3 || thisRun < firstShowRun) && thisRun != firstShowRun)
                        {
                            show = false;
                        } else
                        {
                            if(thisRun > firstShowRun)
                            {
                                editor.putInt("NumRunGame", firstShowRun);
                                editor.commit();
                            }
                            show = true;
                        }
                    }
                    // The outcome is kept in d.bsi: 0 after a show, otherwise 1 from the check
                    // that follows. Either way, later calls in this session skip the whole
                    // decision.
                    if(show)
                        javax.microedition.midlet.d.bsi = 0;
                } else
                {
                    show = true;
                }
                if(javax.microedition.midlet.d.bsi == -1)
                    javax.microedition.midlet.d.bsi = 1;
                // Negative languages are sent as 0.
                if(show && !IgpSettings.isLaunching())
                {
                    IgpSettings.markLaunching();
                    if(language < 0)
                        language = 0;
                    // The activity is named by class string in this app's package and is brought
                    // forward, rather than stacked again, if it already runs. This path asks for
                    // the welcome page.
                    Intent intent = new Intent();
                    intent.setClassName(AppContextProvider.getActivity().getPackageName(), "com.solsatra.android2d.igp.IGPLoading");
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("language", language);
                    intent.putExtra("isPortrait", false);
                    intent.putExtra("hasWelcomePage", true);
                    AppContextProvider.getContext().startActivity(intent);
                }
            }
        } else
        if(javax.microedition.midlet.d.bsi == -1)
        {
            SharedPreferences sharedpreferences = AppContextProvider.getActivity().getPreferences(Context.MODE_PRIVATE);
            int runCount = sharedpreferences.getInt("NumRunGame", 0);
            boolean show;
            if(javax.microedition.midlet.d.bsi == -1)
            {
                SharedPreferences.Editor editor = sharedpreferences.edit();
                IgpSettings.getRunsBeforeFirstShow();
                // This path increments before every decision and never applies a reset, pause or
                // cooldown window.
                runCount++;
                editor.putInt("NumRunGame", runCount);
                editor.commit();
                if(IgpSettings.getShowRuns() == 0)
                {
                    show = false;
                } else
                {
                    // On exactly the second run the launch type depends on adsAvailable: 2 with
                    // ads, 3 without.
                    if(runCount == 2)
                        if(adsAvailable)
                            IgpSettings.setLaunchType(2);
                        else
                            IgpSettings.setLaunchType(3);
                    int firstShowRun = IgpSettings.getRunsBeforeFirstShow();
                    // Same rule as the uiType0 default schedule: show on the threshold run or
                    // three or more runs past it, rewinding the stored count to firstShowRun when
                    // past it.
                    if(runCount - firstShowRun >= 3 && runCount >= firstShowRun || runCount == firstShowRun)
                    {
                        if(runCount > firstShowRun)
                        {
                            editor.putInt("NumRunGame", firstShowRun);
                            editor.commit();
                        }
                        show = true;
                    } else
                    {
                        show = false;
                    }
                }
                if(show)
                    javax.microedition.midlet.d.bsi = 0;
            } else
            {
                show = true;
            }
            if(javax.microedition.midlet.d.bsi == -1)
                javax.microedition.midlet.d.bsi = 1;
            if(show && !IgpSettings.isLaunching())
            {
                IgpSettings.markLaunching();
                if(language < 0)
                    language = 0;
                Intent intent = new Intent();
                intent.setClassName(AppContextProvider.getActivity().getPackageName(), "com.solsatra.android2d.igp.IGPLoading");
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("language", language);
                intent.putExtra("isPortrait", false);
                intent.putExtra("hasWelcomePage", true);
                AppContextProvider.getContext().startActivity(intent);
            }
        }
    }

    /**
     * Clears IGP.busy, which the screenshot click handler checks before it opens the SMS screen.
     */
    public static void resetIgpState(boolean resetOriOnly) {
        IGP.busy = false;
    }

    public static void forwardLog(String s) {
        IGP.log(s);
    }

    /**
     * Opens IGPLoading directly, bypassing the run schedule but still subject to the launching
     * mark. It settles an undecided d.bsi to 1, so a later launchIgp call in the same session does
     * nothing. Unlike launchIgp, it sends no welcome-page extra.
     */
    public static void launchLoading(int language, boolean b2) {
        if(!IgpSettings.isLaunching())
        {
            IgpSettings.markLaunching();
            if(language < 0)
                language = 0;
            Intent intent = new Intent();
            intent.setClassName(AppContextProvider.getActivity().getPackageName(), "com.solsatra.android2d.igp.IGPLoading");
            if(javax.microedition.midlet.d.bsi == -1)
                javax.microedition.midlet.d.bsi = 1;
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("language", language);
            intent.putExtra("isPortrait", false);
            AppContextProvider.getContext().startActivity(intent);
        }
    }

    public static boolean isIgpAvailable() {
        return IgpSettings.isIgpAvailable();
    }

}
