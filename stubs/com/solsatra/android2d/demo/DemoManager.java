/*
 * Small working replacement for the demo façade of the android2d library, which is outside code
 * that can't be had. It hands the game's calls to the wrapper's DemoUnlock. Prices come from the
 * carrier billing profile, which is a stand-in: no price is known, so the price texts are empty.
 */
package com.solsatra.android2d.demo;

import com.solsatra.android.GloftMC4M.DemoState;
import com.solsatra.android.GloftMC4M.DemoUnlock;

public final class DemoManager {
    /** The demo menu's trial text, as loadTrialInfo last read it. */
    public static String trialInfo;

    private DemoManager() {
    }

    /** 0 for the full game, 1 in the demo, 2 in the demo once an SMS purchase was sent. */
    public static int getDemoState() {
        return DemoUnlock.getDemoState();
    }

    public static int getTrialCount() {
        return DemoUnlock.getDemoCount();
    }

    public static void loadTrialInfo() {
        trialInfo = DemoUnlock.getDemoMenuText(DemoState.wrapperLanguage);
    }

    public static String getPriceText() {
        return "";
    }

    public static String getPriceWalletText() {
        return "";
    }

    public static String getPriceSuffix(String language) {
        return "";
    }

    /** Buys by SMS from screen state n (1 demo menu, 2 trial screen, 3 demo ended). */
    public static void startPurchase(int n) {
        DemoUnlock.startBuyFlow(n);
    }

    /** Buys by wallet: opens the wrapper's purchase screen for state n. */
    public static void startAlternatePurchase(int n) {
        DemoUnlock.handleDemoState(n);
    }
}
