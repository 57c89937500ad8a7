package com.solsatra.android.GloftMC4M;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.solsatra.android.wrapper.AppContextProvider;
import com.solsatra.glads.AdAvailabilityCallback;
import com.solsatra.glads.CheckRewardCallback;
import com.solsatra.glads.FullscreenAdStateCallback;
import com.solsatra.glads.FullscreenNotDisplayCallback;
import com.solsatra.glads.GLAdsManager;

import java.util.Locale;

/**
 * Sets the ad client (GLAdsManager) up over the game's activity and keeps what its callbacks hand
 * back, for the game to read.
 */
public final class AdsLoader {
    private AdsLoader() {
    }

    /** Fullscreen ad state: 0 requesting, 1 on screen, 2 finished (or none). */
    public static volatile int fullscreenState = 2;
    /** Set when a fullscreen ad request has ended, shown or not; AdDisplay clears it for the next. */
    public static volatile boolean fullscreenFinished;
    /** The reward id of the last rewarded video watched to its end. */
    public static volatile String reward;

    public static void loadAds() {
        Activity activity = (Activity) AppContextProvider.getContext();
        GLAdsManager.setGameFrom(activity.getPackageName());
        try {
            String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            GLAdsManager.setGameVersion(version != null ? version : "");
        } catch (Exception e) {
        }
        GLAdsManager.setLanguage(Locale.getDefault().getLanguage());
        GLAdsManager.setAdAvailabilityListener(new AdAvailabilityCallback());
        GLAdsManager.setMediaListener(new CheckRewardCallback());
        GLAdsManager.setFullScreenListener(new FullscreenAdStateCallback());
        GLAdsManager.setNotDisplayListener(new FullscreenNotDisplayCallback());
        GLAdsManager.initAdContainer((ViewGroup) activity.findViewById(android.R.id.content));
        GLAdsManager.setBannerCaching(true);
        GLAdsManager.setFullScreenCaching(true);
        GLAdsManager.resolveBaseUrl();
        GLAdsManager.refreshConfig();
    }

    public static void log(String message) {
        Log.i("GLAds", message);
    }

    /** The game learns which ads it may offer from the CRM feed, so availability is only logged. */
    public static void onAdAvailable(String location, int value) {
        log("ad availability " + location + ": " + value);
    }

    /** A rewarded video was watched to its end: the trial screen gives its reward. */
    public static void onCheckReward(String data) {
        reward = data;
        com.solsatra.android2d.shop.ShopManager.pendingResult = true;
    }

    public static void onFullscreenAdStateChanged(int state) {
        fullscreenState = state;
        com.solsatra.android2d.shop.ShopManager.state = state;
        if (state == 2) {
            fullscreenFinished = true;
        }
    }
}
