/*
 * Shows a fullscreen MRAID page by adding an MRAIDView that fills the ad container and keeping it
 * in the static view field that closeAd, handleBack, pause and resume read. Each view change is
 * posted to the container's or the view's thread. The listener callbacks report to GLAdsManager: a
 * load sets fullscreen state 1, a close resets the ads, and a page error first reports
 * WEBVIEW_ERROR and then resets. Browser and video requests open the url through AdUtils; the
 * other native features do nothing.
 */
package com.solsatra.glads;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.solsatra.glads.mraid.MRAIDNativeFeatureListener;
import com.solsatra.glads.mraid.MRAIDView;
import com.solsatra.glads.mraid.MRAIDViewListener;

/**
 * A fullscreen MRAID ad, shown over the whole ad container. Only one shows at a time; the instance
 * serves as its listener.
 */
final class MRAIDFullScreen implements MRAIDViewListener, MRAIDNativeFeatureListener {
    /**
     * Null when no ad shows; it is set only when the posted runnable runs, so isShowing stays
     * false between show and that moment.
     */
    static MRAIDView view;

    static void show(final String html) {
        final ViewGroup container = GLAdsManager.getAdContainer();
        container.post(new Runnable() {
            public void run() {
                MRAIDFullScreen listener = new MRAIDFullScreen();
                view = new MRAIDView(container.getContext(), GLAdsManager.getBaseUrl(), html, MraidBannerAd.supportedFeatures, listener, listener);
                container.addView(view, -1, -1);
            }
        });
    }

    static void closeAd() {
        // The field is cleared at once, so isShowing turns false immediately and a second closeAd
        // finds nothing, while the removal and destroy wait for the view's thread.
        final MRAIDView shown = view;
        view = null;
        if (shown != null) {
            shown.post(new Runnable() {
                public void run() {
                    if (shown.getParent() != null) {
                        ((ViewGroup) shown.getParent()).removeView(shown);
                    }
                    shown.destroy();
                }
            });
        }
    }

    /** Back closes the ad; false when none shows. */
    static boolean handleBack() {
        final MRAIDView shown = view;
        if (shown == null) {
            return false;
        }
        // The page is sent a close command here; the view itself is not removed.
        shown.post(new Runnable() {
            public void run() {
                shown.sendCloseCommand();
            }
        });
        return true;
    }

    static boolean isShowing() {
        return view != null;
    }

    static void pause() {
        if (view != null) {
            view.onPause();
        }
    }

    static void resume() {
        if (view != null) {
            view.onResume();
        }
    }

    @Override
    public void mraidViewLoaded(MRAIDView loaded) {
        GLAdsManager.resetFullScreenFlags();
        GLAdsManager.setFullScreenState(1, false);
    }

    @Override
    public boolean mraidViewResize(MRAIDView resized, int width, int height, int offsetX, int offsetY) {
        return false;
    }

    @Override
    public void mraidViewExpand(MRAIDView expanded) {
    }

    @Override
    public void mraidViewClose(MRAIDView closed) {
        GLAdsManager.resetAds(false, false);
    }

    @Override
    public void mraidViewVisibilityChanged(int visibility) {
    }

    @Override
    public void mraidViewReceivedError(WebView failed, int errorCode, String description, String failingUrl) {
        GLAdsManager.notifyFullScreenFinished(AdErrors.WEBVIEW_ERROR);
        GLAdsManager.resetAds(false, false);
    }

    @Override
    public void mraidNativeFeatureStorePicture(String url) {
    }

    @Override
    public void mraidNativeFeatureTrackDataLoaded() {
    }

    @Override
    public void mraidNativeFeatureCreateCalendarEvent(String eventJSON) {
    }

    @Override
    public void mraidNativeFeatureOpenBrowser(String url) {
        AdUtils.openUrl(url);
    }

    @Override
    public void mraidNativeFeaturePlayVideo(String url) {
        AdUtils.openUrl(url);
    }

    @Override
    public void mraidNativeFeatureSendSms(String recipients) {
    }
}
