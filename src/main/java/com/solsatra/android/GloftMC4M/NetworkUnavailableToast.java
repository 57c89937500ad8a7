/*
 * Shows the short network-unavailable toast; startBuyFlow posts it to the main looper.
 */
package com.solsatra.android.GloftMC4M;

import android.widget.Toast;

final class NetworkUnavailableToast implements Runnable {
    NetworkUnavailableToast() {
    }

    @Override
    public final void run() {
        Toast.makeText(AppUtils.getContext().getApplicationContext(), AppUtils.getContext().getString(R.string.NETWORK_NOT_AVAILABLE), Toast.LENGTH_SHORT).show();
    }
}
