package com.solsatra.android.GloftMC4M;

import android.app.AlertDialog;
import android.webkit.JavascriptInterface;

/**
 * Page bridge "AdExit" of AdServerVideos: opens the page's links in the same view and asks before
 * leaving.
 */
final class AdExitHost {
	final AdServerVideos videos;

	AdExitHost(AdServerVideos adServerVideos) {
		videos = adServerVideos;
	}

	@JavascriptInterface
	public void openLink(String link) {
		videos.runOnUiThread(new LinkLoadRunnable(this, link));
	}

	/** Shows the page's exit question; "Ok" or Back leaves. */
	@JavascriptInterface
	public void confirmExit(final String message) {
		videos.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(videos).setMessage(message).setOnKeyListener(new ExitDialogKeyListener(AdExitHost.this))
						.setPositiveButton("Ok", (dialog, which) -> videos.exit()).show();
			}
		});
	}
}
