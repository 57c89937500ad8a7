package com.solsatra.android.GloftMC4M;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * Shows the web ad page given as the intent's "url" extra; the page can show short messages through
 * its "Android" bridge.
 */
public final class AdServerInterstitial extends Activity {
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(this, "Android");
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@JavascriptInterface
	public void showToast(String message) {
		runOnUiThread(new ToastRunnable(this, message));
	}
}
