package com.solsatra.glads;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.Date;

/**
 * The HTML banner: a web view in the ad container, run by AdWebViewClient. It takes the slot and
 * size that MraidBannerAd.setPosition lays out, since only one banner shows at a time.
 */
final class Sprite {
    static Date timeStartRequest;
    static Date timeStartLoading;
    static Date timeFinishLoading;
    static String adName;
    static String adTag;
    static String adInfo;
    static long loadedTime;
    static ProgrammaticConfig adSettings = new ProgrammaticConfig();
    static WebView webView;

    /**
     * Shows the banner page: the cached page of cacheId when fromCache is set, else html. The view
     * stays hidden until the page has loaded. tag names the ad in tracking ("" for offline ads).
     */
    static void load(final String html, final String cacheId, String tag, final boolean fromCache) {
        adTag = tag;
        final ViewGroup container = WebViewContainer.container;
        if (container == null) {
            return;
        }
        container.post(new Runnable() {
            public void run() {
                if (webView == null) {
                    webView = new WebView(container.getContext());
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.setBackgroundColor(0);
                    webView.setWebViewClient(new AdWebViewClient(AdWebViewClient.TYPE_BANNER));
                    webView.setVisibility(View.GONE);
                    container.addView(webView, MraidBannerAd.layoutParams != null ? MraidBannerAd.layoutParams : new ViewGroup.LayoutParams(-1, -2));
                }
                if (fromCache) {
                    webView.loadUrl(AdUtils.getCacheUri(AdCache.bannerDir, cacheId));
                } else {
                    webView.loadDataWithBaseURL(GLAdsManager.getBaseUrl(), html, "text/html", "UTF-8", null);
                }
            }
        });
    }

    static boolean isVisible() {
        WebView view = webView;
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    static void close() {
        final WebView view = webView;
        webView = null;
        if (view != null) {
            view.post(new Runnable() {
                public void run() {
                    if (view.getParent() != null) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                    view.destroy();
                }
            });
        }
    }

    static void pause() {
        final WebView view = webView;
        if (view != null) {
            view.post(new Runnable() {
                public void run() {
                    view.onPause();
                }
            });
        }
    }

    static void resume() {
        final WebView view = webView;
        if (view != null) {
            view.post(new Runnable() {
                public void run() {
                    view.onResume();
                }
            });
        }
    }

    /** Applies the slot that MraidBannerAd.setPosition lays out for the same arguments. */
    static void setPosition(int x, int y, int anchor) {
        final ViewGroup container = WebViewContainer.container;
        if (container != null) {
            container.post(new Runnable() {
                public void run() {
                    if (webView != null && MraidBannerAd.layoutParams != null) {
                        webView.setLayoutParams(MraidBannerAd.layoutParams);
                    }
                }
            });
        }
    }

    /** The user has left through one of the banner's links, so the page stops until resume. */
    static void pauseAfterLinkCall() {
        pause();
    }

    /** Requests a tracking url of the banner. */
    static void trackUrl(final String url) {
        new Thread(new Runnable() {
            public void run() {
                AdWebViewClient.resolveRedirect(url);
            }
        }).start();
    }
}
