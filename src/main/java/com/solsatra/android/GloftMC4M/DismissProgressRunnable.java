package com.solsatra.android.GloftMC4M;

/**
 * Dismisses the download progress dialog on the UI thread. The field stays set, since the error
 * alert's cancel dismisses it too.
 */
final class DismissProgressRunnable implements Runnable {
	private WebAdManager owner;

	DismissProgressRunnable(WebAdManager org) {
		owner = org;
	}

	@Override
	public final void run() {
		if (owner.progressDialog != null) {
			owner.progressDialog.dismiss();
		}
	}
}
