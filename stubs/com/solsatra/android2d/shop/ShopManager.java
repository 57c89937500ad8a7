/*
 * Small working replacement for the shop façade of the android2d library, which is outside code
 * that can't be had. Purchases go to the wrapper's DemoUnlock, carrier billing to the SMS billing
 * stand-in (nothing is sent, never paid). The state is the full-screen ad's (2 = finished) and the
 * pending result a rewarded video's; the ad client reports both.
 */
package com.solsatra.android2d.shop;

import com.solsatra.android.GloftMC4M.DemoState;
import com.solsatra.android.GloftMC4M.DemoUnlock;
import com.solsatra.android.GloftMC4M.SMS;

public final class ShopManager {
    /** Full-screen ad state: 0 query, 1 on screen, 2 finished. */
    public static int state;
    /** Set when a rewarded video has given its reward. */
    public static boolean pendingResult;
    private static boolean purchaseFlag;

    private ShopManager() {
    }

    /** Buys by SMS: from the demo-ended screen when the purchase flag is set, else from the trial screen. */
    public static void startPurchase() {
        DemoUnlock.startBuyFlow(purchaseFlag ? 3 : 2);
    }

    public static void startCarrierPurchase() {
        SMS.show(ShopManager.class.getName(), DemoState.getAppId());
    }

    public static void setPurchaseFlag(boolean flag) {
        purchaseFlag = flag;
    }

    public static int getState() {
        return state;
    }

    public static boolean hasPendingResult() {
        return pendingResult;
    }

    public static void clearPendingResult() {
        pendingResult = false;
    }

    /** Leaving the trial or purchase screen drops the purchase flag and the ad state. */
    public static void onScreenExit() {
        purchaseFlag = false;
        state = 0;
    }

    /** The COPPA age status that the age gate accepted. */
    public static void setAgeStatus(int status) {
    }

    /** Prices changed: the purchase profile is read again. */
    public static void refreshPrices() {
        DemoState.reinitProfile();
    }
}
