/*
 * Runnable that ends the demo; startBuyFlow posts it to the main looper.
 */
package com.solsatra.android.GloftMC4M;

final class DemoTimeoutTask implements Runnable {
    DemoTimeoutTask() {
    }

    @Override
    public final void run() {
        DemoState.onDemoEnded();
    }
}
