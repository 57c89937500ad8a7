/*
 * Shows the wallet purchase failure layout through ActivityNavigator or Start.layoutHost, chosen
 * by DemoState.useNavigator; the fetcher argument is ignored.
 */
package com.solsatra.android.GloftMC4M;

final class FailWalletTaskA implements Runnable {

    FailWalletTaskA(MerchantTxnFetcher fetcher) {
    }

    @Override
	public final void run() {
		if (DemoState.useNavigator) {
			ActivityNavigator.showLayout(R.layout.layout_purchase_fail_wallet);
		} else {
			Start.layoutHost.showLayout(R.layout.layout_purchase_fail_wallet);
		}
	}
}
