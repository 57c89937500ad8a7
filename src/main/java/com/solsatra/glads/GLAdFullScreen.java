package com.solsatra.glads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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
    public static String baseUrl;
    public static String adName;
    public static String adTag;
    public static String adInfo;
    public static int creativeId = -1;
    private static int campaignId = -1;
    private static int locationId = -1;
    private static String viewabilitySdk;
    private static boolean containsVideo;
    private static int videoFlag;
    static boolean videoPlaying;
    static boolean backHandledByJs;
    static long loadFinishMillis;
    static long startTime;
    static boolean closeSent;
    public static boolean inBackground;
    private boolean pausedByFocus;
    public static boolean isClosing;
    public static boolean isSkippable;
    protected static boolean backNavigated;
    static boolean isActivityMode;
    static FrameLayout fullscreenContainer;
    static VideoView videoView;
    static RelativeLayout videoContainer;
    static Activity activity;
    static WebView webView;
    static ViewGroup.LayoutParams layoutParams;
    static com.a.a.a.a.f.a_2 avidAdSession;
    static boolean setupDone;
    static int pauseCount;
    private static b viewabilityTracker;
    public static ProgrammaticConfig adSettings;
    static boolean finishedEarly;
    static String adHtml;
    static String adUrl;
    static boolean landscape;
    static boolean adClicked;
    static boolean adCompleted;
    /** 1 makes GLAdsManager.resume skip one reload of the offline ads (set when an ad opens a url). */
    static int skipNextResume;

    static
    {
        new AtomicBoolean(false);
        adSettings = new ProgrammaticConfig();
    }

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

    static void destroyWebView(WebView view)
    {
        (new WebViewThread(view)).start();
    }

    static Bitmap getBitmap(String url)
    {
        return null;
    }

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
       
    static void show(String adHtml, String location, boolean landscape, String advertisementId, String advertisementType, String viewabilitySdk, boolean containsVideo)
    {
        (new StringBuilder("show fullscreen ad was called for location:")).append(location).append(" with landscape:").append(landscape);
        if(GLAdsManager.fullScreenState == 1 || GLAdsManager.getAdContainer() == null)
        {
            return;
        } else
        {
            GLAdFullScreen.adHtml = adHtml;
            adUrl = advertisementId;
            GLAdFullScreen.landscape = landscape;
            GLAdFullScreen.viewabilitySdk = viewabilitySdk;
            GLAdFullScreen.containsVideo = containsVideo;
            (new FullScreenDisplayThread()).start();
            return;
        }
    }

    static void reportAdLoaded(String s)
    {
        TrackingEvent av1 = new TrackingEvent();
        JSONObject jsonobject = null;
        JSONObject jsonobject1;
        try
        {
            jsonobject1 = new JSONObject(s);
        }
        catch(JSONException _ex)
        {
            jsonobject1 = jsonobject;
        }
        if(jsonobject1 == null)
            return;
        creativeId = jsonobject1.optInt("creative_id", -1);
        campaignId = jsonobject1.optInt("campaign_id", -1);
        locationId = jsonobject1.optInt("location_id", -1);
        String s1 = jsonobject1.optString("ad", "");
        int k;
        if(s1.equals("video"))
            k = 1;
        else
            k = 0;
        videoFlag = k;
        loadFinishMillis = System.currentTimeMillis();
        if(timeFinishLoading == null)
        {
            timeFinishLoading = AdUtils.now();
            (new StringBuilder(" timeFinishLoading from GLAdFullScreen : ")).append(timeFinishLoading);
        }
        if(creativeId == -1)
            return;
        av1.eventId = 165062;
        av1.eventAction = 165063;
        av1.adFormat = 0;
        av1.creativeId = creativeId;
        av1.campaignId = campaignId;
        av1.placement = locationId;
        int i;
        if(videoFlag == 1)
            i = 182346;
        else
            i = 182345;
        av1.adKind = i;
        av1.result = 0;
        av1.adLabel = "0";
        GLAdsManager.trackEvent(av1);
    }

    /** Requests a tracking url of the fullscreen ad. */
    static void trackUrl(final String url)
    {
        Sprite.trackUrl(url);
    }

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
        if(setupDone)
            return;
        Activity activity1;
        if(isActivityMode)
        {
            activity1 = activity;
        } else
        {
            Context context = AppContextProvider.getContext();
            activity1 = (Activity)context;
        }
        if(GLAdsManager.getAdContainer() == null)
            return;
        fullscreenContainer = new FrameLayout(activity1);
        if(adHtml.contains("</video>"))
            fullscreenContainer.setBackgroundColor(0xff000000);
        else
            fullscreenContainer.setBackgroundColor(0);
        if(isActivityMode)
            activity.setContentView(fullscreenContainer);
        else
            GLAdsManager.getAdContainer().addView(fullscreenContainer, -1, -1);
        webView = new WebView(activity1);
        webView.setVisibility(8);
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
        webView.addJavascriptInterface(new GLAdFullScreen$JSInterface(activity1, fullscreenContainer), "Android");
        ((WindowManager)activity1.getSystemService("window")).getDefaultDisplay();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        layoutParams = new android.view.ViewGroup.LayoutParams(-1, -1);
        if(viewabilitySdk.equals("moat"))
        {
            viewabilityTracker = com.b.a.a.a_2.o(activity1).h(webView);
            viewabilityTracker.KD();
        }
        if(viewabilitySdk.equals("avid"))
        {
            com.a.a.a.a.f.d avidContext = new com.a.a.a.a.f.d(GLAdsManager.getGameVersion());
            if(containsVideo)
                avidAdSession = android.support.a.a.b.b(activity1.getApplicationContext(), avidContext);
            else
                avidAdSession = android.support.a.a.b.a(activity1.getApplicationContext(), avidContext);
            avidAdSession.a(webView, activity1);
        }
        fullscreenContainer.addView(webView, layoutParams);
        setupDone = true;
        return;
    }

    static void scheduleBackSkip()
    {
        backNavigated = true;
        GLAdsManager.getAdContainer().post(new BackNavigationRunnable());
    }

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

    static void reportViewTime()
    {
        if(creativeId == -1)
        {
        	return;
        }
        TrackingEvent av1 = new TrackingEvent();
        av1.eventId = 165062;
        int k;
        if(isSkippable && !isClosing)
            k = 165064;
        else
            k = 165065;
        av1.eventAction = k;
        av1.adFormat = TrackingReason.CLOSED;
        av1.creativeId = creativeId;
        av1.campaignId = campaignId;
        av1.placement = locationId;
        int i;
        if(videoFlag == 1)
            i = 182346;
        else
            i = 182345;
        av1.adKind = i;
        av1.adLabel = "0";
        av1.result = (int)((System.currentTimeMillis() - loadFinishMillis) / 1000L);
        GLAdsManager.trackEvent(av1);
    }

    static void reportVideoEnd()
    {
        if(creativeId == -1)
        {
        	return;
        } else {
        TrackingEvent av1 = new TrackingEvent();
        av1.eventId = 165062;
        av1.eventAction = 226049;
        av1.adFormat = 0;
        av1.creativeId = creativeId;
        av1.campaignId = campaignId;
        av1.placement = locationId;
        int i;
        if(videoFlag == 1)
            i = 182346;
        else
            i = 182345;
        av1.adKind = i;
        av1.adLabel = "0";
        av1.result = (int)((System.currentTimeMillis() - loadFinishMillis) / 1000L);
        GLAdsManager.trackEvent(av1);
        }
    }

    static boolean isModeAllowed()
    {
        boolean allowed = false;
        try
        {
            if(GLAdsManager.fullScreenState != 2)
                allowed = true;
        }
        catch(Exception _ex) { }
        return allowed;
    }

    static void reportVideoSkipped()
    {
        if(creativeId == -1)
        	return;
        TrackingEvent av1 = new TrackingEvent();
        av1.eventId = 165062;
        av1.eventAction = 165064;
        av1.adFormat = TrackingReason.SKIPPED;
        av1.creativeId = creativeId;
        av1.campaignId = campaignId;
        av1.placement = locationId;
        int i;
        if(videoFlag == 1)
            i = 182346;
        else
            i = 182345;
        av1.adKind = i;
        av1.adLabel = "0";
        av1.result = (int)((System.currentTimeMillis() - loadFinishMillis) / 1000L);
        GLAdsManager.trackEvent(av1);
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
        javax.microedition.midlet.d.bsj = 1;
        isActivityMode = true;
        backNavigated = false;
        activity = this;
        javax.microedition.midlet.d.brW = true;
        Intent intent = getIntent();
        if(adHtml == null)
        {
            finishedEarly = true;
            finish();
            return;
        }
        if(intent.getBooleanExtra("landscape", false))
            setRequestedOrientation(6);
        else
            setRequestedOrientation(7);
        setup();
        closeSent = false;
        adSettings.refresh();
        if("".equals(adUrl))
        {
            webView.loadDataWithBaseURL(baseUrl, adHtml, "text/html", "UTF-8", null);
        } else
        {
            String s = AdUtils.getCacheUri(AdCache.fullScreenDir, adUrl);
            (new StringBuilder("cache fullscreen URI : ")).append(s);
            webView.loadUrl(s);
        }
        adHtml = null;
        adUrl = null;
    }

    @Override
    protected void onDestroy()
    {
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
        if(GLAdsManager.fullScreenState == 1)
        {
            if(!closeSent && creativeId != -1)
            {
                TrackingEvent av1 = new TrackingEvent();
                av1.eventId = 165062;
                av1.eventAction = 165064;
                av1.adFormat = TrackingReason.PAUSED;
                av1.creativeId = creativeId;
                av1.campaignId = campaignId;
                av1.placement = locationId;
                int k;
                if(videoFlag == 1)
                    k = 182346;
                else
                    k = 182345;
                av1.adKind = k;
                av1.adLabel = "0";
                av1.result = (int)((System.currentTimeMillis() - loadFinishMillis) / 1000L);
                GLAdsManager.trackEvent(av1);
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
            ResumeThread resumeThread = new ResumeThread();
            resumeThread.start();
        }
        ActivityStateHelper.update(this);
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean flag)
    {
        if(webView != null)
        {
            try
            {
                if(flag)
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
