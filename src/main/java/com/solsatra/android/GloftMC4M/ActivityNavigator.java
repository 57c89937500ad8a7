package com.solsatra.android.GloftMC4M;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import in.freecharge.checkout.android.Checkout;

/**
 * Moves between the game and the wrapper's purchase screens, and runs the wallet purchase: the
 * merchant transaction id is fetched from the merchant server, then the wallet checkout takes it.
 */
public final class ActivityNavigator {
    /** Setting (system property) with the merchant-transaction URL; it points at this machine. */
    public static final String MERCHANT_URL_SETTING = "gloftmc4m.merchant.url";
    public static String merchantTxnId;
    /** The screen that takes a fetched merchant transaction id: the wallet checkout. */
    public static Checkout pendingScreen = new Checkout();
    public static Activity lastActivity;

    private ActivityNavigator() {
    }

    /** Opens the wrapper's purchase screen from the given activity, or from Start when null. */
    public static void openScreen(Activity from) {
        lastActivity = from;
        Intent i = new Intent();
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        i.setComponent(new ComponentName(DemoState.unlockPackageName, DemoState.unlockClassName));
        (from != null ? from : Start.instance).startActivity(i);
    }

    /** Switches the purchase screen to the layout and brings it to the front. */
    public static void showLayout(int layoutId) {
        GameScreen.changeState(layoutId);
        openScreen(lastActivity);
    }

    /** Buying by wallet: fetches a merchant transaction id on a new thread. */
    static void fetchMerchantTxn() {
        new Thread(new MerchantTxnFetcher(System.getProperty(MERCHANT_URL_SETTING, "http://127.0.0.1:8765/merchant_txn"))).start();
    }

    /**
     * Hands the fetched transaction id to the checkout on the main thread. Only a paid answer
     * unlocks the game: it is saved, the demo flag is cleared and the game comes back as full;
     * an unpaid answer shows the wallet purchase failure layout, as the fetcher's failures do.
     */
    public static void showScreen(final Checkout checkout) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!checkout.pay(merchantTxnId)) {
                    AppUtils.log("wallet checkout: not paid");
                    new FailWalletTaskA(null).run();
                    return;
                }
                AppUtils.savePreference("PREFERENCES_GAME_UNLOCKED", Boolean.TRUE);
                javax.microedition.midlet.d.brQ = false;
                DemoUnlock.stopDemoTimer();
                Start.instance.startGame();
            }
        });
    }
}
