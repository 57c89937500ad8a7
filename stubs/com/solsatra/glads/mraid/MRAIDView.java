/*
 * Plain stand-in for the MRAID container's view (com.solsatra.glads.mraid), an outside ad library
 * that can't be had: a WebView that shows the ad markup and tells the listener when it has loaded,
 * failed, changed visibility or closed. It runs no MRAID commands, so no tracking data arrives.
 */
package com.solsatra.glads.mraid;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MRAIDView extends WebView {
    /** The ids an ad sends with its tracking data; they stay unloaded here. */
    public static class TrackingData {
        public String mCreativeId;
        public String mCampainId;
        public String mLocationId;
        public boolean isLoaded;
    }

    private final MRAIDViewListener listener;
    private final TrackingData trackingData = new TrackingData();
    private boolean loaded;

    public MRAIDView(Context context, String baseUrl, String html, String[] features, MRAIDViewListener listener,
            MRAIDNativeFeatureListener nativeListener) {
        super(context);
        this.listener = listener;
        getSettings().setJavaScriptEnabled(true);
        setBackgroundColor(0);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (!loaded) {
                    loaded = true;
                    MRAIDView.this.listener.mraidViewLoaded(MRAIDView.this);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                MRAIDView.this.listener.mraidViewReceivedError(view, errorCode, description, failingUrl);
            }
        });
        loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
    }

    public TrackingData getMRAIDTrackingData() {
        return trackingData;
    }

    /** Tells the page that it is hidden. */
    public void sendJavaScriptOnHide() {
        loadUrl("javascript:if(window.onHide)onHide()");
    }

    /** Closes the ad; the listener hears it. */
    public void sendCloseCommand() {
        setVisibility(GONE);
        listener.mraidViewClose(this);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        listener.mraidViewVisibilityChanged(visibility);
    }
}
