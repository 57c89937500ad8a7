/*
 * Keeps one MRAID banner in static state and places, loads, times and tracks it. loadAd stores the
 * creative and posts a MraidLoadRunnable to the ad container, and the prepared flag blocks further
 * loads until mraidViewClose clears it. setPosition recomputes layoutParams for the container's
 * layout type and posts LayoutUpdateRunnable to apply them. pause, resume and the visibility
 * callback add up offscreen milliseconds, which trackEvent subtracts from the time since load to
 * report on-screen seconds. The MRAID callbacks update the expanded and prepared flags and report
 * events to GLAdsManager.
 */
package com.solsatra.glads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.solsatra.android.wrapper.AppContextProvider;
import com.solsatra.android.wrapper.WrapperConfig;
import com.solsatra.glads.mraid.MRAIDNativeFeatureListener;
import com.solsatra.glads.mraid.MRAIDView;
import com.solsatra.glads.mraid.MRAIDViewListener;

import java.lang.reflect.Method;

public final class MraidBannerAd implements MRAIDViewListener, MRAIDNativeFeatureListener {
    static MRAIDView                 mraidView      = null;
    /**
     * Built by updateLayoutParams as RelativeLayout, FrameLayout or AbsoluteLayout params to match
     * the container; any other container type leaves the previous value in place.
     */
    static ViewGroup.LayoutParams    layoutParams   = null;
    private static int               offsetX        = 0;
    private static int               offsetY        = 0;

    /**
     * Anchor read by updateLayoutParams; the default 3 places the banner at bottom center.
     */
    private static int               adPosition     = 3;
    private static long              loadedTime     = 0L;
    /**
     * pauseTime is 0 while the banner is on screen and holds the start of the current offscreen
     * period otherwise; offscreenTime totals the finished offscreen periods in milliseconds.
     */
    private static long              pauseTime      = 0L;
    private static long              offscreenTime  = 0L;

    static MRAIDView.TrackingData    trackingData   = null;

    private static boolean           expanded       = false;
    /**
     * Makes loadAd ignore repeat calls until mraidViewClose clears it for a banner that is not
     * expanded.
     */
    static boolean                   prepared       = false;
    static boolean                   closing        = false;

    private static String            adHtml         = null;
    private static String            adBaseUrl      = null;

    static String                    adTag          = null;
    static String                    adExtra        = null;

    static String[]                  supportedFeatures = new String[] {
            "calendar",
            "inlineVideo",
            "sms",
            "storePicture",
            "tel"                  };




    /**
     * Params are computed at once on the calling thread but applied by the posted runnable on the
     * container's thread; the ad container must exist, since it is used without a null check.
     */
    public static void setPosition(final int x, final int y, final int anchor) {
        offsetX = x;
        offsetY = y;
        adPosition = anchor;
        updateLayoutParams();
        GLAdsManager.getAdContainer().post(new LayoutUpdateRunnable());
    }

    static void trackEvent(final int category, final int action, final int label, final String adOptions) {

        final TrackingEvent ev = new TrackingEvent();
        int onScreenSeconds = 0;

        // On-screen seconds are the time since load minus offscreen time, truncated, e.g. loaded
        // 90,000 ms ago with 30,000 ms offscreen gives 60. An offscreen period still in progress
        // is not in offscreenTime yet, so it counts as on screen.
        final long sinceLoad = System.currentTimeMillis() - MraidBannerAd.loadedTime;
        onScreenSeconds = (int) ((sinceLoad - offscreenTime) / 1000);

        new StringBuilder("Track event offscreen time: ").append((int) offscreenTime / 1000)
                .append(" on screen time: ").append(onScreenSeconds);

        // Nothing is sent until tracking data is loaded, and the three ids must be decimal integer
        // strings or parseInt throws to the caller.
        if (trackingData != null && trackingData.isLoaded) {
            ev.eventId = category;
            ev.eventAction = action;
            ev.adFormat = label;
            ev.creativeId = Integer.parseInt(trackingData.mCreativeId);
            ev.campaignId = Integer.parseInt(trackingData.mCampainId);
            ev.placement = Integer.parseInt(trackingData.mLocationId);
            ev.adKind = 182344;
            ev.adLabel = adOptions;
            ev.result = onScreenSeconds;

            GLAdsManager.trackEvent(ev);
        }
    }

    public static void loadAd(final String html, final String baseUrl, final String tag, final String extra,
            final String videoMapping, final boolean isRecovered) {

        // A second call while prepared is ignored and keeps the first creative. The fields and the
        // flag are set even when no load is posted, as when the banner state is already 1 or there
        // is no container.
        if (prepared) return;

        adHtml = html;
        adBaseUrl = baseUrl;
        adTag = tag;
        adExtra = extra;
        prepared = true;

        if (GLAdsManager.bannerState != 1 && GLAdsManager.getAdContainer() != null) {
            final MraidBannerAd ad = new MraidBannerAd();
            GLAdsManager.getAdContainer().post(new MraidLoadRunnable(html, ad, videoMapping, isRecovered));
        }
    }

    public static void pause() {
        // Recorded even when there is no view, so the next resume still counts the gap as
        // offscreen.
        pauseTime = System.currentTimeMillis();
        if ((mraidView != null) && (GLAdsManager.getAdContainer() != null)) {
            GLAdsManager.getAdContainer().post(new MraidPauseRunnable());
            mraidView.onPause();
        }
    }

    public static void resume() {
        new StringBuilder("Static resume mMRAIDView:").append(mraidView == null ? "isNull" : "notNull");
        new StringBuilder("Static resume GLAdsManager.getParentView:").append(GLAdsManager.getAdContainer() == null ? "isNull" : "notNull");
        try {
            if (prepared && adHtml != null && adBaseUrl != null && mraidView != null) {
                GLAdsManager.getAdContainer().post(new MraidResumeRunnable());
                mraidView.onResume();
                new StringBuilder("Static resume :").append(GLAdsManager.getAdContainer().findViewById(mraidView.getId()) == null ? "isNull" : "notNull");
            }
        } catch (final Exception ex) {

        }

        // E.g. paused at 10,000 ms and resumed at 14,000 adds 4,000 to offscreenTime, and
        // resetting pauseTime to 0 makes a second resume add nothing. Exceptions above, such as a
        // missing container, are swallowed before this runs.
        if (pauseTime != 0) {
            offscreenTime += System.currentTimeMillis() - pauseTime;
            pauseTime = 0;
        }
    }

    static void updateLayoutParams() {

        final WindowManager wm = (WindowManager) AppContextProvider.getContext().getSystemService(Context.WINDOW_SERVICE);

        final Display display = wm.getDefaultDisplay();

        final DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        float density = metrics.density;

        int screenWidth = 0;
        int screenHeight = 0;

        // The real size includes the system bars; if the reflective call fails, realSize stays (0,
        // 0) and the positions below use a zero screen size.
        if (WrapperConfig.useRealScreenSize) {
            Point realSize = new Point();
            try {
                Method getRealSize = Class.forName("android.view.Display").getDeclaredMethod("getRealSize", Point.class);
                if (!getRealSize.isAccessible()) {
                    getRealSize.setAccessible(true);
                }
                getRealSize.invoke(display, realSize);
            }
            catch (Exception e) {

            }
            screenWidth = realSize.x;
            screenHeight = realSize.y;
        }
        else {
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }


        // Phone banners are 320 by 50 dp converted to pixels, e.g. density 2 gives 640 by 100.
        int adWidth = (int) (320 * density);
        int adHeight = (int) (50 * density);
        if (GLAdsManager.isTablet()) {
            // Tablets use 90% of the shorter side at a 728:90 ratio, e.g. a 1200 by 1920 screen
            // gives a width of 1080 and a height of 1080*90/728 = 133.
            adWidth = (int) (0.9f * Math.min(screenWidth, screenHeight));
            adHeight = (adWidth * 90) / 728;
        }


        // Defaults are the bottom-center rules, which the default case below keeps.
        int[] adBannerRules = {
                RelativeLayout.CENTER_HORIZONTAL,
                RelativeLayout.ALIGN_PARENT_BOTTOM
        };

        int left = 0, top = 0;

        // Anchors: 0 top left, 1 top right, 2 top center, 3 bottom center, 4 bottom left, 5 bottom
        // right. left and top are absolute pixels for the Frame and Absolute layouts, e.g. anchor
        // 3 on a 1080-wide screen with a 640-wide banner gives left = offsetX + 220.
        switch (adPosition) {
        case 0:
            left = offsetX;
            top = offsetY;
            adBannerRules[0] = RelativeLayout.ALIGN_PARENT_TOP;
            adBannerRules[1] = RelativeLayout.ALIGN_PARENT_LEFT;
            break;
        case 2:
            left = offsetX + (screenWidth - adWidth) / 2;
            top = offsetY;
            adBannerRules[0] = RelativeLayout.ALIGN_PARENT_TOP;
            adBannerRules[1] = RelativeLayout.CENTER_HORIZONTAL;
            break;

        case 1:
            left = offsetX + screenWidth - adWidth;
            top = offsetY;
            adBannerRules[0] = RelativeLayout.ALIGN_PARENT_TOP;
            adBannerRules[1] = RelativeLayout.ALIGN_PARENT_RIGHT;
            break;

        case 4:
            left = offsetX;
            top = offsetY + screenHeight - adHeight;

            adBannerRules[0] = RelativeLayout.ALIGN_PARENT_LEFT;
            adBannerRules[1] = RelativeLayout.ALIGN_PARENT_BOTTOM;
            break;

        case 3:
            left = offsetX + (screenWidth - adWidth) / 2;
            top = offsetY + screenHeight - adHeight;

            adBannerRules[0] = RelativeLayout.CENTER_HORIZONTAL;
            adBannerRules[1] = RelativeLayout.ALIGN_PARENT_BOTTOM;
            break;

        case 5:
            left = offsetX + screenWidth - adWidth;
            top = offsetY + screenHeight - adHeight;

            adBannerRules[0] = RelativeLayout.ALIGN_PARENT_RIGHT;
            adBannerRules[1] = RelativeLayout.ALIGN_PARENT_BOTTOM;
            break;

        default:
            left = top = 0;
        }

        // Negative offsets become opposite margins, e.g. offsetX -20 gives a right margin of 20
        // and a left margin of 0.
        if (GLAdsManager.getAdContainer() instanceof RelativeLayout) {
            layoutParams = new RelativeLayout.LayoutParams(adWidth, adHeight);
            ((RelativeLayout.LayoutParams) layoutParams).addRule(adBannerRules[0]);
            ((RelativeLayout.LayoutParams) layoutParams).addRule(adBannerRules[1]);
            // the rules place the banner; the margins only carry the offsets
            ((RelativeLayout.LayoutParams) layoutParams).setMargins(offsetX >= 0 ? offsetX : 0,
                    offsetY >= 0 ? offsetY : 0, offsetX < 0 ? -offsetX : 0, offsetY < 0 ? -offsetY : 0);

        }
        else if (GLAdsManager.getAdContainer() instanceof FrameLayout) {
            // With no gravity, the frame places the banner only by its left and top margins.
            layoutParams = new FrameLayout.LayoutParams(adWidth, adHeight);
            ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.NO_GRAVITY;
            ((FrameLayout.LayoutParams) layoutParams).setMargins(left, top, 0, 0);
        }
        else if (GLAdsManager.getAdContainer() instanceof AbsoluteLayout) {
            layoutParams = new AbsoluteLayout.LayoutParams(adWidth, adHeight, left, top);
        }
    }

    public static void removeAdView() {
        try {
            if (mraidView != null) {
                GLAdsManager.getAdContainer().removeView(mraidView);
            }
        }
        catch (Exception e) {
            new StringBuilder("Exception: ").append(e.getMessage());
        }
    }

    public static void close() {
        closing = true;
        GLAdsManager.getAdContainer().post(new MraidCloseRunnable());
    }

    public static boolean isVisible() {
        boolean ret = false;
        try {
            ret = mraidView.getVisibility() == View.VISIBLE;
        }
        catch (Exception e) {

        }

        return ret;
    }

    public static boolean handleBack() {

        new StringBuilder("Static handleBack: ").append(expanded);
        // Returns true only when an expanded banner exists, so the caller treats the back press as
        // consumed; the collapse itself runs later on the container.
        if (expanded && mraidView != null) {
            GLAdsManager.getAdContainer().post(new MraidBackRunnable());
            return true;
        }
        return false;
    }

    public static boolean isExpanded() {
        return expanded;
    }

    public static void closeExpanded() {
        if (expanded && mraidView != null) {
            GLAdsManager.getAdContainer().post(new MraidBackRunnable());
        }
    }

    public static void hideView() {
        try {

            if (mraidView.getVisibility() == View.VISIBLE) {
                // INVISIBLE hides the banner but keeps its layout space, unlike GONE.
                mraidView.setVisibility(View.INVISIBLE);
            }
        }
        catch (final Exception e) {

        }
    }

    public static void showView() {
        try {
            if (prepared && adHtml != null && adBaseUrl != null && mraidView != null) {
                mraidView.setVisibility(View.VISIBLE);
            }
        }
        catch (final Exception e) {

        }
    }

    static void sendHideAndClose() {
        try {
            if (mraidView != null) {
                mraidView.sendJavaScriptOnHide();
                mraidView.sendCloseCommand();
            }
        }
        catch (Exception e) {
            new StringBuilder("Exception: ").append(e.getMessage());
        }
    }

    @Override
    public void mraidViewLoaded(MRAIDView view) {
        if (MraidBannerAd.mraidView != null) {
            MraidBannerAd.mraidView.setVisibility(View.VISIBLE);
        }
        // Timing restarts at load, so on-screen seconds count from here; timeFinishLoading is set
        // only while it is still null, so the first load keeps its value.
        offscreenTime = 0;
        pauseTime = 0;

        GLAdsManager.markBannerTimerDone();
        loadedTime = System.currentTimeMillis();

        if (Sprite.timeFinishLoading == null) {
            Sprite.timeFinishLoading = AdUtils.now();
            new StringBuilder(" timeFinishLoading from GLAdBanner : ").append(Sprite.timeFinishLoading);
        }

        GLAdsManager.setBannerState(1);
    }

    @Override
    public boolean mraidViewResize(MRAIDView view, int width, int height, int offsetX, int offsetY) {
        return false;
    }

    @Override
    public void mraidViewExpand(MRAIDView view) {

        expanded = true;

        trackEvent(165062, 165064, TrackingLabels.DEFAULT, "expanded");

        GLAdsManager.onAdExpanded();
    }

    @Override
    public void mraidViewClose(MRAIDView view) {

        // Closing from the expanded state only collapses the banner and keeps prepared set, while
        // closing a banner that is not expanded clears prepared so the next loadAd is accepted.
        // expanded must be read before it is cleared below.
        if (!expanded) {
            prepared = false;
        }

        expanded = false;

        trackEvent(165062, 165065, TrackingLabels.DEFAULT, "closed");

        GLAdsManager.restoreVolume();
        GLAdsManager.setAdExpanded(false);
    }

    @Override
    public void mraidViewVisibilityChanged(int visibility) {
        if (visibility == View.VISIBLE) {
            if (pauseTime != 0) {
                offscreenTime += System.currentTimeMillis() - pauseTime;
                pauseTime = 0;
            }
        }
        else {
            // Any non-visible report restarts the offscreen period, e.g. INVISIBLE at 1,000 then
            // GONE at 3,000 leaves pauseTime at 3,000, so only the time after 3,000 is added once
            // the banner is visible again.
            pauseTime = System.currentTimeMillis();
        }
        new StringBuilder("Visibility changed to:").append(visibility);
    }

    @Override
    public void mraidViewReceivedError(WebView view, int errorCode, String description, String failingUrl) {

    }

    @Override
    public void mraidNativeFeatureStorePicture(String url) {
    }

    @Override
    public void mraidNativeFeatureTrackDataLoaded() {
        if (mraidView != null) {
            trackingData = mraidView.getMRAIDTrackingData();
            // Timers restart before the event is sent, so it reports about 0 on-screen seconds
            // along with the just-loaded tracking data.
            offscreenTime = 0;
            pauseTime = 0;
            loadedTime = System.currentTimeMillis();
            trackEvent(165062, 165063, 0, "0");
        }
    }

    @Override
    public void mraidNativeFeatureCreateCalendarEvent(String eventJSON) {

    }

    @Override
    public void mraidNativeFeatureOpenBrowser(String url) {
        try {
            trackEvent(165062, 165064, TrackingLabels.DEFAULT, "0");
            // The click is tracked before the activity starts; if no app handles the url, the
            // exception is swallowed and nothing else happens.
            final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            GLAdsManager.getAdContainer().getContext().startActivity(i);
        }
        catch (Exception e) {
        }
    }

    @Override
    public void mraidNativeFeaturePlayVideo(String url) {
        try {
            trackEvent(165062, 165064, TrackingLabels.DEFAULT, "0");
            final Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(Uri.parse(url), "video/*");
            GLAdsManager.getAdContainer().getContext().startActivity(i);
        }
        catch (Exception e) {
        }
    }

    @Override
    public void mraidNativeFeatureSendSms(String recipients) {

    }

}
