/*
 * Stand-in for the MRAID container's view (com.solsatra.glads.mraid), an outside library that can't
 * be had. A WebView that shows the ad markup and turns the page's "mraid://" commands into listener
 * calls: close, expand, open?url=, playVideo?url=, storePicture?url=, sms?to=,
 * createCalendarEvent?event= (the last three only when listed as supported) and
 * trackData?creative_id=&campaign_id=&location_id=. It injects no mraid.js; a page sends the
 * commands as plain links.
 */
package com.solsatra.glads.mraid;

import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MRAIDView extends WebView {
    /** The ids an ad sends with trackData; they stay unloaded until it does. */
    public static class TrackingData {
        public String mCreativeId;
        public String mCampainId;
        public String mLocationId;
        public boolean isLoaded;
    }

    private final String[] features;
    private final MRAIDViewListener listener;
    private final MRAIDNativeFeatureListener nativeListener;
    private final TrackingData trackingData = new TrackingData();
    private ViewGroup.LayoutParams collapsedParams;
    private boolean loaded;

    /** features lists the optional features the app supports: "calendar", "sms", "storePicture". */
    public MRAIDView(Context context, String baseUrl, String html, String[] features, MRAIDViewListener listener,
            MRAIDNativeFeatureListener nativeListener) {
        super(context);
        this.features = features;
        this.listener = listener;
        this.nativeListener = nativeListener;
        getSettings().setJavaScriptEnabled(true);
        setBackgroundColor(0);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return url.startsWith("mraid://") && command(Uri.parse(url));
            }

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

    private boolean command(Uri uri) {
        String name = uri.getHost();
        if ("close".equals(name)) {
            sendCloseCommand();
        } else if ("expand".equals(name)) {
            collapsedParams = getLayoutParams();
            setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            listener.mraidViewExpand(this);
        } else if ("open".equals(name)) {
            nativeListener.mraidNativeFeatureOpenBrowser(uri.getQueryParameter("url"));
        } else if ("playVideo".equals(name)) {
            nativeListener.mraidNativeFeaturePlayVideo(uri.getQueryParameter("url"));
        } else if ("storePicture".equals(name) && supports(name)) {
            nativeListener.mraidNativeFeatureStorePicture(uri.getQueryParameter("url"));
        } else if ("sms".equals(name) && supports(name)) {
            nativeListener.mraidNativeFeatureSendSms(uri.getQueryParameter("to"));
        } else if ("createCalendarEvent".equals(name) && supports("calendar")) {
            nativeListener.mraidNativeFeatureCreateCalendarEvent(uri.getQueryParameter("event"));
        } else if ("trackData".equals(name)) {
            trackingData.mCreativeId = uri.getQueryParameter("creative_id");
            trackingData.mCampainId = uri.getQueryParameter("campaign_id");
            trackingData.mLocationId = uri.getQueryParameter("location_id");
            // The ids are read as numbers, so the data counts as loaded only when all three came.
            trackingData.isLoaded = trackingData.mCreativeId != null && trackingData.mCampainId != null
                    && trackingData.mLocationId != null;
            nativeListener.mraidNativeFeatureTrackDataLoaded();
        } else {
            return false;
        }
        return true;
    }

    private boolean supports(String feature) {
        for (String name : features) {
            if (name.equals(feature)) {
                return true;
            }
        }
        return false;
    }

    public TrackingData getMRAIDTrackingData() {
        return trackingData;
    }

    /** Tells the page that it is hidden. */
    public void sendJavaScriptOnHide() {
        loadUrl("javascript:if(window.onHide)onHide()");
    }

    /** Collapses an expanded ad, or closes a collapsed one; the listener hears both. */
    public void sendCloseCommand() {
        if (collapsedParams != null) {
            setLayoutParams(collapsedParams);
            collapsedParams = null;
        } else {
            setVisibility(GONE);
        }
        listener.mraidViewClose(this);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        listener.mraidViewVisibilityChanged(visibility);
    }
}
