package com.solsatra.android.GloftMC4M;

import android.webkit.WebView;

import com.solsatra.android.wrapper.AppContextProvider;

/** 
 * Implementation of the WebView setup process. This class is runnable, 
 * because it must be started on the UI Thread 
 */
final class WebViewSetupRunnable implements Runnable {
	/** Reference to the instance of the WebAdManager that created this process */
	private WebAdManager owner;
	
	WebViewSetupRunnable(WebAdManager org) {
		owner = org;
	}
	
	@Override
	public final void run() {
		// Set up the shared web view instance if that hasn't been previously
		// instantiated
		if(WebAdManager.sharedWebView == null) {
			// Built once with the application context and reused by later managers. It must be
			// created on the UI thread, which is why this runs there.
			WebAdManager.sharedWebView = new WebView(AppContextProvider.getContext());
		}
		WebAdManager.userAgent = WebAdManager.sharedWebView.getSettings().getUserAgentString();

		// Create the download progress dialog
		owner.progressDialog = new DownloadProgressDialog(WebAdManager.activity, WebAdManager.cancelable);
		// Progress values for the bar run from 0 to 100.
		if(owner.progressDialog.progressBar != null) {
			owner.progressDialog.progressBar.setMax(100);
		}
		owner.progressDialog.show();
		// The listener is attached after show(), so it sees only dismissals that happen later.
		owner.progressDialog.setOnDismissListener(new DismissFlagListener(this));
	}
}
