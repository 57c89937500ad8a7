package com.solsatra.android2d.igp;

import android.content.Intent;
import android.content.SharedPreferences;

import com.solsatra.android.wrapper.AppContextProvider;

public final class IgpLauncher {

    public static void launchIgp(int i, boolean z, boolean z2, boolean z3, boolean z4) {
        if (z4) {
            if (javax.microedition.midlet.d.bsi == -1) {
                SharedPreferences sharedpreferences = AppContextProvider.getActivity().getPreferences(0);
                int j = sharedpreferences.getInt("NumRunGame", 0);
                boolean flag;
                if(javax.microedition.midlet.d.bsi == -1)
                {
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    IgpSettings.setMidlet(false);
                    int i1 = IgpSettings.getRunsBeforeFirstShow();
                    if(IgpSettings.isRunCountResetRequested())
                    {
                        if(j > i1)
                        {
                            editor.putInt("NumRunGame", i1);
                            editor.commit();
                            j = i1;
                        }
                        IgpSettings.clearRunCountReset();
                    }
                    int j1 = j + 1;
                    editor.putInt("NumRunGame", j1);
                    editor.commit();
                    int l = IgpSettings.getShowRuns();
                    // Until the first-show threshold is passed, fall back to the default schedule
                    if(l > 0 && j1 <= i1)
                        l = -1;
                    if(l >= 0)
                    {
                        if(l == 0)
                        {
                            flag = false;
                        } else
                        if(l <= 0)
                        {
                            flag = false;
                        } else
                        {
                            int k = IgpSettings.getPauseRuns();
                            int l1 = IgpSettings.getCooldownRuns();
                            if(k > 0)
                            {
                                if(j1 > i1 && j1 <= i1 + k)
                                {
                                    IgpSettings.setMidlet(true);
                                    flag = false;
                                } else
                                if(j1 > i1 + k && j1 <= i1 + k + l)
                                {
                                    flag = true;
                                } else
                                {
                                    flag = false;
                                }
                                if(j1 >= (l + (i1 + k)) + l1)
                                {
                                    editor.putInt("NumRunGame", i1);
                                    editor.commit();
                                }
                            } else
                            if(j1 < l + i1)
                            {
                                flag = false;
                            } else
                            if(j1 > i1)
                            {
                                editor.putInt("NumRunGame", i1);
                                editor.commit();
                                flag = true;
                            } else
                            {
                                flag = true;
                            }
                        }
                    } else
                    {
                        if((j1 - i1 < 3 || j1 < i1) && j1 != i1)
                        {
                            flag = false;
                        } else
                        {
                            if(j1 > i1)
                            {
                                editor.putInt("NumRunGame", i1);
                                editor.commit();
                            }
                            flag = true;
                        }
                    }
                    if(flag)
                        javax.microedition.midlet.d.bsi = 0;
                } else
                {
                    flag = true;
                }
                if(javax.microedition.midlet.d.bsi == -1)
                    javax.microedition.midlet.d.bsi = 1;
                if(flag && !IgpSettings.isLaunching())
                {
                    IgpSettings.markLaunching();
                    if(i < 0)
                        i = 0;
                    Intent intent = new Intent();
                    intent.setClassName(AppContextProvider.getActivity().getPackageName(), "com.solsatra.android2d.igp.IGPLoading");
                    intent.setFlags(0x20020000);
                    intent.putExtra("language", i);
                    intent.putExtra("isPortrait", false);
                    intent.putExtra("hasWelcomePage", true);
                    AppContextProvider.getContext().startActivity(intent);
                }
            }
        } else
        if(javax.microedition.midlet.d.bsi == -1)
        {
            SharedPreferences sharedpreferences = AppContextProvider.getActivity().getPreferences(0);
            int j = sharedpreferences.getInt("NumRunGame", 0);
            boolean flag1;
            if(javax.microedition.midlet.d.bsi == -1)
            {
                SharedPreferences.Editor editor4 = sharedpreferences.edit();
                IgpSettings.getRunsBeforeFirstShow();
                j++;
                editor4.putInt("NumRunGame", j);
                editor4.commit();
                if(IgpSettings.getShowRuns() == 0)
                {
                    flag1 = false;
                } else
                {
                    if(j == 2)
                        if(z3)
                            IgpSettings.setLaunchType(2);
                        else
                            IgpSettings.setLaunchType(3);
                    int i2 = IgpSettings.getRunsBeforeFirstShow();
                    if(j - i2 >= 3 && j >= i2 || j == i2)
                    {
                        if(j > i2)
                        {
                            editor4.putInt("NumRunGame", i2);
                            editor4.commit();
                        }
                        flag1 = true;
                    } else
                    {
                        flag1 = false;
                    }
                }
                if(flag1)
                    javax.microedition.midlet.d.bsi = 0;
            } else
            {
                flag1 = true;
            }
            if(javax.microedition.midlet.d.bsi == -1)
                javax.microedition.midlet.d.bsi = 1;
            if(flag1 && !IgpSettings.isLaunching())
            {
                IgpSettings.markLaunching();
                if(i < 0)
                    i = 0;
                Intent intent1 = new Intent();
                intent1.setClassName(AppContextProvider.getActivity().getPackageName(), "com.solsatra.android2d.igp.IGPLoading");
                intent1.setFlags(0x20020000);
                intent1.putExtra("language", i);
                intent1.putExtra("isPortrait", false);
                intent1.putExtra("hasWelcomePage", true);
                AppContextProvider.getContext().startActivity(intent1);
            }
        }
    }

    public static void resetIgpState(boolean resetOriOnly) {
        IGP.busy = false;
    }

    public static void forwardLog(String s) {
        IGP.log(s);
    }

    public static void launchLoading(int i, boolean b2) {
        if(!IgpSettings.isLaunching())
        {
            IgpSettings.markLaunching();
            if(i < 0)
                i = 0;
            Intent intent = new Intent();
            intent.setClassName(AppContextProvider.getActivity().getPackageName(), "com.solsatra.android2d.igp.IGPLoading");
            if(javax.microedition.midlet.d.bsi == -1)
                javax.microedition.midlet.d.bsi = 1;
            intent.setFlags(0x20020000);
            intent.putExtra("language", i);
            intent.putExtra("isPortrait", false);
            AppContextProvider.getContext().startActivity(intent);
        }
    }

    public static boolean isIgpAvailable() {
        return IgpSettings.isIgpAvailable();
    }

}
