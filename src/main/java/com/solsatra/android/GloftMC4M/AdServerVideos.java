package com.solsatra.android.GloftMC4M;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.solsatra.android.wrapper.AppContextProvider;

import java.util.Locale;

/**
 * Shows the web ad page given as the intent's "url" extra, with a download progress dialog until
 * it has loaded and the network error alert when it fails. The page plays videos full screen
 * through its "Android" bridge and opens links and asks before leaving through "AdExit".
 */
public final class AdServerVideos extends Activity implements AdCallback {
	WebView webView;
	View mainLayout;
	RelativeLayout videoLayout;
	VideoView videoView;
	boolean videoPlaying;
	private WebAdManager manager;

	/** Page bridge "Android". */
	static final class JSInterface {
		final AdServerVideos videos;
		final Context context;

		JSInterface(AdServerVideos adServerVideos) {
			videos = adServerVideos;
			context = adServerVideos;
		}

		/**
		 * Plays the video full screen; the page's backCallback runs when it is left early or fails,
		 * its completeCallback when it ends.
		 */
		@JavascriptInterface
		public void playVideo(String url, String backCallback, String completeCallback) {
			videos.runOnUiThread(new VideoSetupRunnable(this, url, backCallback, completeCallback, null));
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		manager = new WebAdManager(this, true);
		webView = new KeyDispatchWebView(this, this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new SilentChromeClient(this));
		webView.addJavascriptInterface(new JSInterface(this), "Android");
		webView.addJavascriptInterface(new AdExitHost(this), "AdExit");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				manager.dismissProgressAndNotify(AdServerVideos.this);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				runOnUiThread(new ErrorAlertRunnable(manager, AdServerVideos.this));
			}
		});
		mainLayout = webView;
		setContentView(mainLayout);
		loadUrl(addAdInstanceSpecificParameters(getIntent().getStringExtra("url")));
	}

	@Override
	protected void onResume() {
		super.onResume();
		new KeyguardWaiter(this).start();
	}

	@Override
	protected void onPause() {
		if (videoPlaying && videoView != null) {
			videoView.suspend();
		}
		webView.onPause();
		super.onPause();
	}

	public void onComplete() {
	}

	public void onCancel() {
		exit();
	}

	void exit() {
		finish();
	}

	void loadUrl(String url) {
		webView.loadUrl(url);
	}

	/** The link with this device's language and id added to its query. */
	String addAdInstanceSpecificParameters(String link) {
		if (link == null) {
			return null;
		}
		return link + (link.indexOf('?') < 0 ? '?' : '&') + "lang=" + Locale.getDefault().getLanguage() + "&androidid=" + AppContextProvider.getAndroidId();
	}

	/** The app's string named key, or the key itself when there is none. */
	static String getLocalizedText(Context context, String key) {
		int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
		return id != 0 ? context.getString(id) : key;
	}
}
