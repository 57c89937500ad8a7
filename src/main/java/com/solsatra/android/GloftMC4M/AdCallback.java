package com.solsatra.android.GloftMC4M;

/**
 * Told how loading a web ad page ended: shown, or given up after a network error.
 */
interface AdCallback {
	/** The page has loaded and the progress dialog is gone. */
	void onComplete();

	/** The network error alert was closed; nothing is shown. */
	void onCancel();
}
