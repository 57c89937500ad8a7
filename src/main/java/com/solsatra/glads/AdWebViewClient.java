/*
 * Intercepts navigation in an ad WebView and turns command urls into ad actions, with the
 * constructor's type deciding whether banner (Sprite) or fullscreen (GLAdFullScreen) side effects
 * run. shouldOverrideUrlLoading normalizes the url with buildUrlInfo and tries handleUrl's command
 * branches. If no command matches and the active config is programmatic, it falls back to
 * processUrl, which puts the config prefix in front of the url and feeds it back into handleUrl.
 * The page start, finish and error callbacks move the banner or fullscreen state in GLAdsManager.
 */
package com.solsatra.glads;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solsatra.android.wrapper.AppContextProvider;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Vector;

/**
 * WebViewClient for ad web views. Handles the commands an ad sends as prefixed urls
 * and runs the programmatic algorithm for candidate urls.
 */
public class AdWebViewClient extends WebViewClient {

	private static int TYPE_NONE = 0;

	public static int TYPE_BANNER = 1;

	public static int TYPE_FULLSCREEN = 2;

	int type = TYPE_NONE;
	
	/**
	 * Static, so all clients share one flag: onPageStarted clears it and onReceivedError sets it.
	 */
	public static boolean receivedError = false;

	AdWebViewClient(int type) {

		this.type = type;
	}

	/**
	 * Processes a url in the format prefix + url_string; depending on the prefix, some actions occur.
	 * 
	 * @param view
	 * @param url
	 * @return true if the url was handled
	 */
	private boolean handleUrl(final WebView view, String url) {
		// The first matching prefix wins, so exit:checkreward: must stay ahead of the plain exit:
		// test, which would also match it.
		boolean ret = false;
		new StringBuilder("LaunchURLCommand url:").append(url);
		if (url.startsWith("exit:checkreward:")) {
			if (type == AdWebViewClient.TYPE_FULLSCREEN) {
				GLAdFullScreen.reportViewTime();
			}
			url = url.replace("exit:checkreward:", "");
			// E.g. abc:delivered:1 splits into [abc, delivered, 1] and reports abc as delivered,
			// abc:delivered:0 reports it as not delivered, a bare abc reports true, and a two-part
			// payload reports nothing.
			String[] params = url.split("[:]");
			if (params.length == 1) {
				GLAdsManager.sendMediaEvent(params[0], true);

			}
			if (params.length == 3 && params[1].equals("delivered")) {
				if (params[2].equals("1")) {
					GLAdsManager.sendMediaEvent(params[0], true);
				} else {
					GLAdsManager.sendMediaEvent(params[0], false);
				}
			}
			view.stopLoading();
			// This is the only close(true) in this class, so a fullscreen ad is reset with success
			// only on this path.
			close(true);
			GLAdFullScreen.creativeId = -1;
			ret = true;

		} else if (url.startsWith("exit:")) {
			if (type == AdWebViewClient.TYPE_FULLSCREEN) {
				GLAdFullScreen.reportViewTime();
			}
			view.stopLoading();
			close(false);
			GLAdFullScreen.creativeId = -1;

			ret = true;
		} else if (url.startsWith("unavailable:")) {
			if (type == AdWebViewClient.TYPE_FULLSCREEN) {
				GLAdFullScreen.reportViewTime();
			}
			view.stopLoading();
			close(false);
			ret = true;
		} else if (url.startsWith("track:")) {
			String decoded = URLDecoder.decode(url.replace("track:", ""));
			if (type == AdWebViewClient.TYPE_BANNER) {
				Sprite.trackUrl(decoded);
			}
			if (type == AdWebViewClient.TYPE_FULLSCREEN) {
				GLAdFullScreen.trackUrl(decoded);
			}
			ret = true;

		} else if (url.startsWith("link:")) {
			url = url.replaceFirst("link:", "");
			String newUrl = url;
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				newUrl = "http://" + url;
			}
			AdUtils.openUrl(newUrl);
			if (type == AdWebViewClient.TYPE_BANNER) {
				Sprite.pauseAfterLinkCall();
			}
			if (type == AdWebViewClient.TYPE_FULLSCREEN) {
				GLAdFullScreen.reportVideoSkipped();
				GLAdFullScreen.handleBackKey();
			}
			ret = true;

		} else if (url.startsWith("play:")) {
			url = url.replace("play:", "");
			url = url.split("[?]")[0];
			try {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent =
						GLAdsManager.getAdContainer()
								.getContext().getPackageManager().getLaunchIntentForPackage(url);
				// getLaunchIntentForPackage returns null for a package with no launcher entry;
				// this line then throws, the catch swallows it, and the banner or fullscreen
				// follow-up below still runs.
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				GLAdsManager.getAdContainer().getContext().startActivity(intent); // intent to launch.
			} catch (Exception e) {
			}
			if (type == AdWebViewClient.TYPE_BANNER)
				Sprite.pauseAfterLinkCall();
			if (type == AdWebViewClient.TYPE_FULLSCREEN) {
				GLAdFullScreen.reportVideoSkipped();
				GLAdFullScreen.handleBackKey();
			}
			ret = true;
		} else if (url.startsWith("goto:") ) {
			GLAdsManager.handleGoto();
			if (type == AdWebViewClient.TYPE_BANNER) {
				Sprite.pauseAfterLinkCall();
			}
			if (type == AdWebViewClient.TYPE_FULLSCREEN) {
				GLAdFullScreen.reportVideoSkipped();
				GLAdFullScreen.handleBackKey();
			}
			GLAdFullScreen.creativeId = -1;

			ret = true;
		} else if (url.startsWith("browser:")) {
			if (type == AdWebViewClient.TYPE_BANNER) {
				Sprite.pauseAfterLinkCall();
			}
			if (type == AdWebViewClient.TYPE_FULLSCREEN) {
				GLAdFullScreen.reportVideoSkipped();
			}
			String newUrl = url.replaceFirst("browser:", "");
			AdUtils.openUrl(newUrl);
			ret = true;
		} else if (url.startsWith("market://")
				|| url.startsWith("amzn://")
				|| url.contains("www.amazon.com")
				|| url.contains("play.google.com")) {
			AdUtils.openUrl(url);
			if (type == AdWebViewClient.TYPE_BANNER)
				Sprite.pauseAfterLinkCall();
			if (type == AdWebViewClient.TYPE_FULLSCREEN) {
				GLAdFullScreen.reportVideoSkipped();
				GLAdFullScreen.handleBackKey();
			}
			ret = true;


		} else if (url.contains("/redir/?from") && !url.contains("ctg=PLAY")) {
			// The redirect lookup makes a network request, which Android does not allow on the UI
			// thread this callback runs on; urls containing ctg=PLAY skip this branch and fall
			// through.
			new Thread(new RedirectRunnable(this, url)).start();
			ret = true;
		} else if (url.startsWith("videocomplete:")) {
			GLAdFullScreen.isClosing = true;
			GLAdFullScreen.reportVideoEnd();
			ret = true;
		}
		else if(url.startsWith("modalwebview:")){
			url = url.replaceFirst("modalwebview:", "");
			AdUtils.openUrl(url);
			ret = true;
		}
		else if(url.startsWith("mwvparams:")){
			url = url.replaceFirst("mwvparams:", "");
			ret = true;
		}
		else if(url.startsWith("closemodalwebview:")){
			// Like mwvparams: and resumevideo:, this prefix is only consumed so the WebView does
			// not try to load it.
			ret = true;
		}
		else if(url.startsWith("pauseusermusic:")){
			GLAdsManager.requestAudioFocus();
			ret = true;
		}
		else if(url.startsWith("resumevideo:")){
			ret = true;
		}
		else if(url.startsWith("clearcacheandcookies:")){
			AdUtils.clearCacheAndCookies(view);
			ret = true;
		}
		return ret;
	}

	/**
	 * Requests the url without following redirects and returns its Location header, or null.
	 */
	static String resolveRedirect(String rurl) {
		URL url;
		String newUrl = null;
		HttpURLConnection con = null;
		try {
			url = new URL(rurl);
			con = (HttpURLConnection) url.openConnection();
			con.setAllowUserInteraction(false);
			// Not following redirects keeps the first response, whose Location header is the
			// target; a followed chain would return the final page's headers instead.
			con.setInstanceFollowRedirects(false);
			con.setRequestMethod("GET");
			con.connect();
			// Stays null when there is no Location header or when any exception is caught;
			// RedirectRunnable then falls back to the original url.
			newUrl = con.getHeaderField("Location");
		} catch (MalformedURLException e) {

		} catch (Exception e) {

		} finally {
			if (con != null) {
				con.disconnect();
				con = null;
			}
		}

		AppContextProvider.onConnectionClosed();
		return newUrl;
	}

	/**
	 * A banner asks to be closed (a pending banner load takes its place), while a fullscreen ad is
	 * reset with the given success flag.
	 */
	private void close(boolean success) {
		// TYPE_NONE matches neither branch, so nothing is closed.
		if (type == AdWebViewClient.TYPE_BANNER) {
			GLAdsManager.requestBannerClose();

		} else if (type == AdWebViewClient.TYPE_FULLSCREEN) {
			GLAdsManager.resetAds(success, false);
		}
	}

	/**
	 * Called every time an url is a candidate to trigger the programmatic algorithm.
	 * 
	 * It gets the active config (banner or fullscreen), processes the url and, when external is set,
	 * processes the pending urls in a separate thread.
	 * 
	 * @param view
	 *            reference to the current webview for which the client applies
	 * @param url
	 *            the candidate url
	 * @param external
	 *            whether the pending urls are processed too
	 * @return
	 */
	public final boolean processUrl(final WebView view, String url, final boolean external) {
		new StringBuilder("ApplyProgrammaticAlgorithm url:").append(url);

		final ProgrammaticConfig adConfig = getActiveConfig();
		boolean ret = true;

		String encodedUrl = "";
		try {
			// Other prefixes get the url UTF-8 URL-encoded so its own ':' and '?' survive as
			// payload; the track: branch, for example, decodes it again before tracking.
			if (!adConfig.prefix.equals("link:") && !adConfig.prefix.equals("browser:")) {
				encodedUrl = URLEncoder.encode(url, "UTF-8");
			} else {
				encodedUrl = url;
			}
		} catch (Exception ex) {

			// Returns true before any task, thread or command runs, so the url counts as handled.
			return ret;
		}

		final String prefixedUrl = adConfig.prefix + encodedUrl;

		view.post(new ProgrammaticUrlTask(adConfig, view, url));

		if (external) { // pending urls
			// The thread iterates a snapshot, so the config's Vector can keep changing while it
			// runs.
			Vector<String> cpy = (Vector<String>) adConfig.pendingUrls.clone();
			new PendingUrlsThread(adConfig, cpy).start();
		}
		
		ret = handleUrl(view, prefixedUrl);
		return ret;
	}

	/**
	 * Without passThrough every url stays unchanged and is marked external. With passThrough, a
	 * leading link: or browser: is removed and the url is marked not external, e.g. browser:abc
	 * gives (abc, false); any other url stays external.
	 */
	public final UrlInfo buildUrlInfo(final String url) {

		final ProgrammaticConfig adconfig = getActiveConfig();

		UrlInfo info = null;
		if (!adconfig.passThrough) {
			info = new UrlInfo(url, true);
		} else {
			if (url.startsWith("link:")) {
				info = new UrlInfo(url.replaceFirst("link:", ""), false);
			} else if (url.startsWith("browser:")) {
				info = new UrlInfo(url.replaceFirst("browser:", ""), false);
			} else {
				info = new UrlInfo(url, true);
			}

		}

		return info;
	}

	@Override
	public void onPageFinished(final WebView view, String url) {
		view.setVisibility(View.VISIBLE);

		if (type == AdWebViewClient.TYPE_BANNER) {
			GLAdsManager.markBannerTimerDone();
			GLAdsManager.setBannerState(1);
			Sprite.loadedTime = System.currentTimeMillis();
		}
		if (type == AdWebViewClient.TYPE_FULLSCREEN) {
			GLAdsManager.resetFullScreenFlags();
			GLAdsManager.setFullScreenState(1, false);

		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		receivedError = false;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		new StringBuilder("onReceivedError: ").append(description).append("\nfailingUrl: ").append(failingUrl);
		receivedError = true;
		if (type == AdWebViewClient.TYPE_BANNER) {
			GLAdsManager.setBannerState(2);
		}
		if (type == AdWebViewClient.TYPE_FULLSCREEN) {
			GLAdsManager.notifyFullScreenFinished(AdErrors.WEBVIEW_ERROR);
		}
		// Runs after the state update above: it requests the banner close or resets the fullscreen
		// ad as failed.
		close(false);
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		new StringBuilder("onReceivedSslError: ").append(error.toString());
		// The default WebViewClient handling cancels the load, so the page is not shown.
		super.onReceivedSslError(view, handler, error);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		new StringBuilder("shouldOverrideUrlLoading: ").append(url.length() > 150 ? url.substring(0, 149) : url);
		boolean ret = false;

		if (url.equals("about:blank")) return false;

		UrlInfo urlInfo = buildUrlInfo(url);

		if (handleUrl(view, urlInfo.url)) {
			ret = true;
		} else if (getActiveConfig().isProgrammatic()) {
			ret = processUrl(view, urlInfo.url, urlInfo.external);
		} else if (urlInfo.external) {
			ret = false;
		} else {
			ret = true;
		}
		return ret;
	}

	public final ProgrammaticConfig getActiveConfig() {
		// Banner and TYPE_NONE clients both read the static Sprite.adSettings, so they share one
		// config.
		return (type == AdWebViewClient.TYPE_FULLSCREEN ? GLAdFullScreen.adSettings
				: Sprite.adSettings);
	}

}
