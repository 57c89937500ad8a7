package com.solsatra.glads;

import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * For ads that open new windows: the url of a new window goes to the ad's own client, as if the
 * ad page had navigated to it.
 */
final class MultiWindowChromeClient extends WebChromeClient {
    private AdWebViewClient client;
    private WebView adView;

    MultiWindowChromeClient(AdWebViewClient client, WebView adView) {
        this.client = client;
        this.adView = adView;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        WebView window = new WebView(view.getContext());
        window.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView w, String url) {
                if (!client.shouldOverrideUrlLoading(adView, url)) {
                    adView.loadUrl(url);
                }
                return true;
            }
        });
        ((WebView.WebViewTransport) resultMsg.obj).setWebView(window);
        resultMsg.sendToTarget();
        return true;
    }
}
