/*
 * Shows a short toast with the given message, using the AdServerInterstitial as the Context, so it
 * must run on a looper thread.
 */
package com.solsatra.android.GloftMC4M;

import android.widget.Toast;

final class ToastRunnable implements Runnable {
    private String message;
    private AdServerInterstitial interstitial;

    ToastRunnable(AdServerInterstitial interstitial, String message) {
        this.interstitial = interstitial;
        this.message = message;
    }

    @Override
    public final void run() {
        Toast.makeText(this.interstitial, this.message, Toast.LENGTH_SHORT).show();
    }
}
