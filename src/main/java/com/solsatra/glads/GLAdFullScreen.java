/*
 * Shows a fullscreen HTML ad in a WebView and reports its lifecycle as tracking events. The
 * WebView is hosted either in this activity or in a FrameLayout added to the ad manager's
 * container. show stores the ad and starts a display thread; setup builds the WebView once;
 * onCreate loads the stored HTML or cached file, then drops both. State lives in static fields
 * shared by the activity, the JavaScript interface and the posted runnables, so each new ad
 * overwrites the previous one's. Pause, skip, close and video-end events carry whole seconds
 * elapsed since the load was reported.
 */
package com.solsatra.glads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.b.a.a.b;
import com.solsatra.android.wrapper.ActivityStateHelper;
import com.solsatra.android.wrapper.AppContextProvider;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class GLAdFullScreen extends Activity {
    public static Date timeStartLoading;
    public static Date timeFinishLoading;
    public static Date timeStartRequest;
    /**
     * Base url passed along with adHtml when onCreate loads the HTML inline.
     */
    public static String baseUrl;
    public static String adName;
    public static String adTag;
    public static String adInfo;
    /**
     * Stays -1 until reportAdLoaded reads a creative id; every report method, and the paused event
     * in onPause, sends nothing while it is -1.
     */
    public static int creativeId = -1;
    private static int campaignId = -1;
    private static int locationId = -1;
    private static String viewabilitySdk;
    private static boolean containsVideo;
    /**
     * 1 when the tracking JSON's "ad" is "video", else 0; it picks the ad kind code, 182346 or
     * 182345, in every event.
     */
    private static int videoFlag;
    static boolean videoPlaying;
    static boolean backHandledByJs;
    /**
     * Time of the load report; events compute result as whole seconds since it.
     */
    static long loadFinishMillis;
    static long startTime;
    /**
     * Set after a skip report; onPause then sends no paused event for the same ad.
     */
    static boolean closeSent;
    public static boolean inBackground;
    /**
     * Set only when losing focus paused the page, so onResumeActive answers exactly that pause.
     */
    private boolean pausedByFocus;
    public static boolean isClosing;
    public static boolean isSkippable;
    /**
     * Set by scheduleBackSkip; the next finishClose consumes it instead of posting
     * PostCloseRunnable.
     */
    protected static boolean backNavigated;
    /**
     * True from onCreate to onDestroy; setup then builds inside this activity instead of the ad
     * container.
     */
    static boolean isActivityMode;
    static FrameLayout fullscreenContainer;
    static VideoView videoView;
    static RelativeLayout videoContainer;
    static Activity activity;
    static WebView webView;
    static ViewGroup.LayoutParams layoutParams;
    static com.a.a.a.a.f.a_2 avidAdSession;
    /**
     * Makes setup build the views only once, until clearSetupDone resets it.
     */
    static boolean setupDone;
    static int pauseCount;
    private static b viewabilityTracker;
    public static ProgrammaticConfig adSettings;
    /**
     * Set when onCreate finds no adHtml and finishes at once.
     */
    static boolean finishedEarly;
    /**
     * HTML stored by show, read by setup and onCreate, and cleared by onCreate after loading.
     */
    static String adHtml;
    /**
     * An empty string loads adHtml inline; any other value, null included, loads the cached file
     * for that id.
     */
    static String cacheId;
    static boolean landscape;
    static boolean adClicked;
    static boolean adCompleted;
    /** 1 makes GLAdsManager.resume skip one reload of the offline ads (set when an ad opens a url). */
    static int skipNextResume;

    static
    {
        new AtomicBoolean(false);
        // adSettings exists before any ad is shown, since setup and onCreate use it without a null
        // check.
        adSettings = new ProgrammaticConfig();
    }

    /**
     * Resets fullscreenContainer; this and the following clear helpers each return the value they
     * store.
     */
    static FrameLayout clearFullscreenContainer(FrameLayout layout)
    {
        fullscreenContainer = null;
        return null;
    }

    static boolean clearCloseSent(boolean z)
    {
        closeSent = false;
        return false;
    }

    static boolean clearSetupDone(boolean z)
    {
        setupDone = false;
        return false;
    }

    static ViewGroup.LayoutParams clearLayoutParams(ViewGroup.LayoutParams params)
    {
        layoutParams = null;
        return null;
    }

    static WebView clearWebView(WebView view)
    {
        webView = null;
        return null;
    }

    static com.a.a.a.a.f.a_2 clearAvidAdSession(com.a.a.a.a.f.a_2 session)
    {
        avidAdSession = null;
        return null;
    }

    /**
     * Teardown of the given WebView runs on its own WebViewThread instead of the caller's thread.
     */
    static void destroyWebView(WebView view)
    {
        (new WebViewThread(view)).start();
    }

    static Bitmap getBitmap(String url)
    {
        return null;
    }

    /**
     * Blocks the caller, polling every 10 ms until GLAdsManager.operationPending clears;
     * interrupts are swallowed and polling goes on. Afterwards it either consumes a backNavigated
     * flag set by scheduleBackSkip or posts PostCloseRunnable to the ad container 100 ms later.
     */
    static void finishClose()
    {
        isClosing = false;
        // Wait until the ad manager has finished its current operation
        while(GLAdsManager.operationPending)
        {
            try
            {
                Thread.sleep(10L);
            }
            catch(InterruptedException _ex) { }
        }
        if(backNavigated)
            backNavigated = false;
        else
            GLAdsManager.getAdContainer().postDelayed(new PostCloseRunnable(), 100L);
    }
       
    /**
     * Ignored while fullScreenState is 1 or no ad container exists. Otherwise the arguments are
     * kept in static fields for setup and onCreate, and display continues on a
     * FullScreenDisplayThread.
     */
    static void show(String adHtml, String location, boolean landscape, String advertisementId, String advertisementType, String viewabilitySdk, boolean containsVideo)
    {
        (new StringBuilder("show fullscreen ad was called for location:")).append(location).append(" with landscape:").append(landscape);
        if(GLAdsManager.fullScreenState == 1 || GLAdsManager.getAdContainer() == null)
        {
            return;
        } else
        {
            GLAdFullScreen.adHtml = adHtml;
            cacheId = advertisementId;
            GLAdFullScreen.landscape = landscape;
            GLAdFullScreen.viewabilitySdk = viewabilitySdk;
            GLAdFullScreen.containsVideo = containsVideo;
            (new FullScreenDisplayThread()).start();
            return;
        }
    }

    /**
     * Parses the tracking JSON and records the load. Unparsable input returns before any field
     * changes. For {"creative_id":5,"ad":"video"}, creativeId becomes 5 and videoFlag 1, and a
     * load event with result 0 and the video kind code is sent.
     */
    static void reportAdLoaded(String trackingJson)
    {
        TrackingEvent event = new TrackingEvent();
        JSONObject tracking;
        try
        {
            tracking = new JSONObject(trackingJson);
        }
        catch(JSONException _ex)
        {
            tracking = null;
        }
        if(tracking == null)
            return;
        // Missing keys read as -1, so a payload without creative_id still updates the fields and
        // load time but sends no event.
        creativeId = tracking.optInt("creative_id", -1);
        campaignId = tracking.optInt("campaign_id", -1);
        locationId = tracking.optInt("location_id", -1);
        String ad = tracking.optString("ad", "");
        int k;
        if(ad.equals("video"))
            k = 1;
        else
            k = 0;
        videoFlag = k;
        loadFinishMillis = System.currentTimeMillis();
        // Left unchanged if already set, so it keeps the first finish time recorded.
        if(timeFinishLoading == null)
        {
            timeFinishLoading = AdUtils.now();
            (new StringBuilder(" timeFinishLoading from GLAdFullScreen : ")).append(timeFinishLoading);
        }
        if(creativeId == -1)
            return;
        event.eventId = 165062;
        event.eventAction = 165063;
        event.adFormat = 0;
        event.creativeId = creativeId;
        event.campaignId = campaignId;
        event.placement = locationId;
        int adKind;
        if(videoFlag == 1)
            adKind = 182346;
        else
            adKind = 182345;
        event.adKind = adKind;
        event.result = 0;
        event.adLabel = "0";
        GLAdsManager.trackEvent(event);
    }

    /** Requests a tracking url of the fullscreen ad. */
    static void trackUrl(final String url)
    {
        Sprite.trackUrl(url);
    }

    /**
     * While a video plays, back only stops it through the JavaScript interface. Otherwise the page
     * receives onBackPressed if it claimed the key and a WebView exists; in every other case the
     * ads are reset. A script failure is caught and leaves the ad open.
     */
    static void handleBackKey()
    {
        if(!videoPlaying)
        {
            if(!backHandledByJs || webView == null)
            {
                GLAdsManager.resetAds(false, false);
                return;
            }
            try
            {
                webView.loadUrl("javascript:onBackPressed()");
            }
            catch(Exception exception)
            {
                (new StringBuilder("Exception handleBackKey : ")).append(exception.getMessage());
            }
            return;
        } else
        {
            GLAdFullScreen$JSInterface.handleBackKey();
            return;
        }
    }

    @SuppressLint("NewApi")
	static void setup()
    {
        // Runs once per ad until setupDone is cleared; it also returns early, unbuilt, when there
        // is no ad container. adHtml and viewabilitySdk must be non-null.
        if(setupDone)
            return;
        Activity hostActivity;
        if(isActivityMode)
        {
            hostActivity = activity;
        } else
        {
            hostActivity = (Activity)AppContextProvider.getContext();
        }
        if(GLAdsManager.getAdContainer() == null)
            return;
        fullscreenContainer = new FrameLayout(hostActivity);
        // Ads with a video tag get an opaque black backdrop; others get a fully transparent one
        // (color 0).
        if(adHtml.contains("</video>"))
            fullscreenContainer.setBackgroundColor(0xff000000);
        else
            fullscreenContainer.setBackgroundColor(0);
        if(isActivityMode)
            activity.setContentView(fullscreenContainer);
        else
            GLAdsManager.getAdContainer().addView(fullscreenContainer, -1, -1);
        webView = new WebView(hostActivity);
        webView.setVisibility(View.GONE);
        // Alpha 1 of 255 keeps the WebView almost fully transparent over its backdrop.
        webView.setBackgroundColor(Color.argb(1, 255, 255, 255));
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webView.setOnTouchListener(new FullScreenWebViewOnTouch());
        if(Build.VERSION.SDK_INT >= 21)
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        if(Build.VERSION.SDK_INT >= 19)
            webView.getSettings().setLoadWithOverviewMode(true);
        if(Build.VERSION.SDK_INT >= 17)
        {
            // setMediaPlaybackRequiresUserGesture(false) is invoked by reflection so page media
            // can start without a tap; any failure is caught and setup continues.
            try
            {
                Method method = Class.forName("android.webkit.WebSettings").getDeclaredMethod("setMediaPlaybackRequiresUserGesture", new Class[] {
                    Boolean.TYPE
                });
                if(!method.isAccessible())
                    method.setAccessible(true);
                method.invoke(webView.getSettings(), new Object[] {
                    Boolean.valueOf(false)
                });
            }
            catch(Exception exception)
            {
                (new StringBuilder("setMediaPlaybackRequiresUserGesture exception:")).append(exception.toString());
            }
        }
        AdWebViewClient webViewClient = new AdWebViewClient(AdWebViewClient.TYPE_FULLSCREEN);
        webView.setWebViewClient(webViewClient);
        // With multi-window support on, page scripts may open windows, handled by a chrome client
        // tied to the same WebViewClient.
        if(GLAdFullScreen.adSettings.isMultiWindowEnabled())
        {
            webView.getSettings().setSupportMultipleWindows(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.setWebChromeClient(new MultiWindowChromeClient(webViewClient, webView));
        } else
        {
            webView.setWebChromeClient(new CustomWebChromeClient());
        }
        if(!TextUtils.isEmpty(adSettings.userAgent))
            webView.getSettings().setUserAgentString(adSettings.userAgent);
        // Registered as "Android", the name the page's script uses to reach
        // GLAdFullScreen$JSInterface.
        webView.addJavascriptInterface(new GLAdFullScreen$JSInterface(hostActivity, fullscreenContainer), "Android");
        ((WindowManager)hostActivity.getSystemService("window")).getDefaultDisplay();
        layoutParams = new android.view.ViewGroup.LayoutParams(-1, -1);
        // Each of the two recognised values attaches its viewability tracker to the WebView; the
        // second picks a video or display session from containsVideo.
        if(viewabilitySdk.equals("moat"))
        {
            viewabilityTracker = com.b.a.a.a_2.o(hostActivity).h(webView);
            viewabilityTracker.KD();
        }
        if(viewabilitySdk.equals("avid"))
        {
            com.a.a.a.a.f.d avidContext = new com.a.a.a.a.f.d(GLAdsManager.getGameVersion());
            if(containsVideo)
                avidAdSession = android.support.a.a.b.b(hostActivity.getApplicationContext(), avidContext);
            else
                avidAdSession = android.support.a.a.b.a(hostActivity.getApplicationContext(), avidContext);
            avidAdSession.a(webView, hostActivity);
        }
        // The WebView is added only after the trackers are attached, and setupDone then marks the
        // build complete.
        fullscreenContainer.addView(webView, layoutParams);
        setupDone = true;
        return;
    }

    /**
     * Posts BackNavigationRunnable and flags backNavigated, so the following finishClose skips its
     * delayed PostCloseRunnable.
     */
    static void scheduleBackSkip()
    {
        backNavigated = true;
        GLAdsManager.getAdContainer().post(new BackNavigationRunnable());
    }

    /**
     * With no WebView or video left there is nothing to tear down, so only the activity is
     * finished when in activity mode. Otherwise the teardown is posted to the ad container's
     * thread.
     */
    static void closeAd()
    {
        if(webView == null && videoView == null)
        {
            if(isActivityMode)
                activity.finish();
            return;
        } else
        {
            GLAdsManager.getAdContainer().post(new CloseAdRunnable());
            return;
        }
    }

    /**
     * Sends the close event. Action 165064, also used by the skip and pause reports, marks a
     * skippable ad closed while isClosing is false; 165065 covers the rest.
     */
    static void reportViewTime()
    {
        if(creativeId == -1)
        {
        	return;
        }
        TrackingEvent event = new TrackingEvent();
        event.eventId = 165062;
        int eventAction;
        if(isSkippable && !isClosing)
            eventAction = 165064;
        else
            eventAction = 165065;
        event.eventAction = eventAction;
        event.adFormat = TrackingReason.CLOSED;
        event.creativeId = creativeId;
        event.campaignId = campaignId;
        event.placement = locationId;
        int adKind;
        if(videoFlag == 1)
            adKind = 182346;
        else
            adKind = 182345;
        event.adKind = adKind;
        event.adLabel = "0";
        // Whole seconds since the load report; loaded at 10,000 ms and closed at 22,900 ms gives
        // 12.
        event.result = (int)((System.currentTimeMillis() - loadFinishMillis) / 1000L);
        GLAdsManager.trackEvent(event);
    }

    /**
     * Same fields as the close report, but with action 226049 and adFormat 0.
     */
    static void reportVideoEnd()
    {
        if(creativeId == -1)
        {
        	return;
        } else {
        TrackingEvent event = new TrackingEvent();
        event.eventId = 165062;
        event.eventAction = 226049;
        event.adFormat = 0;
        event.creativeId = creativeId;
        event.campaignId = campaignId;
        event.placement = locationId;
        int adKind;
        if(videoFlag == 1)
            adKind = 182346;
        else
            adKind = 182345;
        event.adKind = adKind;
        event.adLabel = "0";
        event.result = (int)((System.currentTimeMillis() - loadFinishMillis) / 1000L);
        GLAdsManager.trackEvent(event);
        }
    }

    /**
     * Any fullScreenState other than 2 counts as active; an exception while reading it leaves the
     * result false.
     */
    static boolean isActive()
    {
        boolean active = false;
        try
        {
            if(GLAdsManager.fullScreenState != 2)
                active = true;
        }
        catch(Exception _ex) { }
        return active;
    }

    /**
     * Sets closeSent after sending, so a following onPause adds no paused event for this ad.
     */
    static void reportVideoSkipped()
    {
        if(creativeId == -1)
        	return;
        TrackingEvent event = new TrackingEvent();
        event.eventId = 165062;
        event.eventAction = 165064;
        event.adFormat = TrackingReason.SKIPPED;
        event.creativeId = creativeId;
        event.campaignId = campaignId;
        event.placement = locationId;
        int adKind;
        if(videoFlag == 1)
            adKind = 182346;
        else
            adKind = 182345;
        event.adKind = adKind;
        event.adLabel = "0";
        event.result = (int)((System.currentTimeMillis() - loadFinishMillis) / 1000L);
        GLAdsManager.trackEvent(event);
        closeSent = true;
    }

    @Override
    public void onBackPressed()
    {
        handleBackKey();
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // d.bsj is 1 while this activity lives; onDestroy sets it to 2.
        javax.microedition.midlet.d.bsj = 1;
        isActivityMode = true;
        backNavigated = false;
        activity = this;
        javax.microedition.midlet.d.brW = true;
        Intent intent = getIntent();
        // With no stored HTML there is nothing to load, so the activity finishes immediately and
        // records finishedEarly.
        if(adHtml == null)
        {
            finishedEarly = true;
            finish();
            return;
        }
        // The intent's landscape extra picks the axis, portrait by default; the sensor may still
        // flip within that axis.
        if(intent.getBooleanExtra("landscape", false))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        setup();
        closeSent = false;
        adSettings.refresh();
        if("".equals(cacheId))
        {
            webView.loadDataWithBaseURL(baseUrl, adHtml, "text/html", "UTF-8", null);
        } else
        {
            String cacheUri = AdUtils.getCacheUri(AdCache.fullScreenDir, cacheId);
            (new StringBuilder("cache fullscreen URI : ")).append(cacheUri);
            webView.loadUrl(cacheUri);
        }
        // Clearing both makes the stored ad one-shot: a recreated activity finds adHtml null and
        // finishes early.
        adHtml = null;
        cacheId = null;
    }

    @Override
    protected void onDestroy()
    {
        // Static references are dropped before the remaining teardown runs on a DestroyThread.
        isActivityMode = false;
        activity = null;
        javax.microedition.midlet.d.bsj = 2;
        super.onDestroy();
        (new DestroyThread(this)).start();
    }

    @Override
    protected void onPause()
    {
        inBackground = true;
        pauseCount++;
        // Only an ad in state 1 reacts to a pause. It sends a paused event unless a skip was
        // already reported or no creative id is known, suspends a playing video, and pauses the
        // WebView through a runnable posted to the ad container.
        if(GLAdsManager.fullScreenState == 1)
        {
            if(!closeSent && creativeId != -1)
            {
                TrackingEvent event = new TrackingEvent();
                event.eventId = 165062;
                event.eventAction = 165064;
                event.adFormat = TrackingReason.PAUSED;
                event.creativeId = creativeId;
                event.campaignId = campaignId;
                event.placement = locationId;
                int adKind;
                if(videoFlag == 1)
                    adKind = 182346;
                else
                    adKind = 182345;
                event.adKind = adKind;
                event.adLabel = "0";
                event.result = (int)((System.currentTimeMillis() - loadFinishMillis) / 1000L);
                GLAdsManager.trackEvent(event);
            }
            if(videoPlaying && videoView != null)
                try
                {
                    videoView.suspend();
                }
                catch(Exception _ex) { }
            if(webView != null)
            {
                GLAdsManager.getAdContainer().post(new PauseWebViewRunnable());
            }
        }
        super.onPause();
        ActivityStateHelper.update(this);
    }

    @Override
    protected void onResume()
    {
        inBackground = false;
        if(GLAdsManager.fullScreenState == 1)
        {
            // Resume work for an ad in state 1 runs on a separate ResumeThread.
            ResumeThread resumeThread = new ResumeThread();
            resumeThread.start();
        }
        ActivityStateHelper.update(this);
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // Losing focus while still in the foreground, such as under another window, calls the
        // page's onPauseActive. Regaining focus calls onResumeActive only after such a pause, so a
        // focus loss caused by going to the background never gets an unmatched resume. Script
        // failures are caught and ignored.
        if(webView != null)
        {
            try
            {
                if(hasFocus)
                {
                    if(pausedByFocus)
                    {
                        pausedByFocus = false;
                        webView.loadUrl("javascript:onResumeActive()");
                    }
                    ActivityStateHelper.onFocusGained(this);
                    return;
                }
                if(!inBackground)
                {
                    pausedByFocus = true;
                    webView.loadUrl("javascript:onPauseActive()");
                }
                ActivityStateHelper.update(this);
                return;
            }
            catch(Exception _ex) { }
        }
    }

    public GLAdFullScreen()
    {
        pausedByFocus = false;
    }

}
