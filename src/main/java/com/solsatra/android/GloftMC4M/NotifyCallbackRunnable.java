package com.solsatra.android.GloftMC4M;

/**
 * Tells the ad callback on the UI thread that the page has loaded.
 */
final class NotifyCallbackRunnable implements Runnable {
	private AdCallback callback;

	NotifyCallbackRunnable(WebAdManager org, AdCallback ad) {
		callback = ad;
	}

	@Override
	public final void run() {
		callback.onComplete();
	}
}
