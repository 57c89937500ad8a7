/*
 * Runs in-game banner and fullscreen ads from one static hub that is shared by the game thread and
 * the worker threads. Setters store player, device and game values, and buildPayload later
 * substitutes them into a form-encoded request that postData sends to the ad server. Banner and
 * fullscreen each keep a state where 2 means idle. The show methods start a worker only from state
 * 2 and move to 0 first, while closeBanner and resetAds return to 2 and emit tracking events with
 * the recorded timings. Offline connections fetch fallback asset lists and persist server-sent
 * timeouts. pause and resume forward to the ad views and reload the glads.cfg settings, and a
 * reload of offline assets is triggered by a language change or by resume.
 */
package com.solsatra.glads;

import android.content.res.Resources;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.solsatra.android.wrapper.AppContextProvider;
import com.solsatra.android.wrapper.Crypto;
import com.solsatra.android.wrapper.WrapperConfig;
import com.solsatra.android2d.tracking.TrackingManager;
import com.solsatra.glads.cache.CacheContainer;
import com.solsatra.glads.cache.CacheManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so one set of ad state serves the whole process and is read and written
 * from the worker threads started here.
 */
public class GLAdsManager
{
  /**
   * Player and game identity values start empty and are substituted into the request payload by
   * buildPayload; an empty value is sent as an empty field.
   */
  private static String gameVersion = "";
  private static String gameFrom = "";
  static int languageIndex = 0;
  private static String anonymousAccount = "";
  private static String facebookId = "";
  private static String gliveUsername = "";
  private static String facebookAccessToken = "";
  private static String gameCenterUid = "";
  private static String clientId = "";
  private static String dataCenter = "";
  private static String googlePlusId = "";

  /**
   * Prefix for every query URL built here; resolveBaseUrl fills it, and getBaseUrl turns null into
   * "".
   */
  static String baseUrl = "";

  private static ViewGroup adContainer = null;
  static String userAgent = "";
  /**
   * Both states start at 2 (idle), so the first showFullScreenAd or showBanner call is accepted.
   */
  static int fullScreenState = 2;
  static int bannerState = 2;

  private static FullscreenAdStateCallback fullScreenStateListener = null;
  private static android.support.v4.a.ah stateHandle = null;

  private static android.support.v4.a.ah rewardHandle = null;
  private static CheckRewardCallback checkRewardCallback = null;

  private static android.support.v4.a.ah notDisplayHandle = null;
  private static FullscreenNotDisplayCallback fullscreenNotDisplayCallback = null;

  private static android.support.v4.a.ah availabilityHandle = null;
  private static AdAvailabilityCallback adAvailabilityCallback = null;

  private static android.support.v4.a.ah offlineBannerHandle = null;
  private static android.support.v4.a.ah offlineFullScreenHandle = null;
  private static String defaultBaseUrl = "https://ingameads.solsatra.com/ads/adserver/index.php";
  /**
   * Each upper-case token is replaced by buildPayload with String.replace; tokens that are not
   * replaced stay in the text as written.
   */
  private static String postDataTemplate = "game=FROM&os=android&device_country=COUNTRY&device_lang=DV_LG&game_lang=LANG&udid=UDIDPHONE&game_ver=VERSION&device_model=DEVICE_MDL&firmware=FIRMWARE_D&jb=JAILBRAKE&anonymous=ANONYMOUS_ACCOUNT&fbid=FACEBOOK_ID&facebook_access_token=FACEBOOK_ACCESS_TOKEN_GAME&gliveusername=GLIVE_USERNAME&gcid=GAMECENTER_UID&clientid=CLIENT_ID&data_center=DATA_CENTER_GAME&width=DVC_PIXEL_WIDTH&height=DVC_PIXEL_HEIGHT&google_adid=GOOGLE_AD_ID&google_plusid=GOOGLE_PLUS_ID&google_optout=GOOGLE_OPT_OUT&hdidfv=D_HDIDFV&androidid=D_ANDROIDID&device_date=DEV_DATE&adult_content=USER_ADULT_CONTENT&user_age=CURRENT_USER_AGE&vast=1&mraid=1&nt=NETWORK_TYPE&igb=USE_IGB";
  /**
   * The whole plain payload becomes the single data field, next to enc=1.
   */
  private static String encryptedPostTemplate = "enc=1&data=ENC_DATA";
  /**
   * The query suffixes are appended to baseUrl; postData recognises the fullscreen notify form and
   * the banner location form by pattern to apply the failed-location shortcut.
   */
  static String initQuery = "?event=init";
  static String bannerQuery = "?ad=banner&location=LOCATION";
  static String fullScreenNotifyQuery = "?ad=fullscreen&location=LOCATION&notifyrd=1";
  static String bannerOfflineQuery = "?ad=banner&offline=1&timeoutvalue=1";
  static String fullScreenOfflineQuery = "?ad=fullscreen&offline=1&timeoutvalue=1";
  static String fullScreenCheckQuery = "?ad=fullscreen&location=LOCATION&check=2";
  /**
   * Fallback seconds used when no timeout has been persisted or the stored text does not parse.
   */
  private static int defaultBannerTimeout = 10;
  private static int defaultInterstitialTimeout = 8;
  /**
   * Read once at class initialisation from the persisted glads store; the offline connections
   * overwrite both the store and these fields when a response carries a timeout.
   */
  static int bannerTimeout = readBannerTimeout();
  static int interstitialTimeout = readInterstitialTimeout();
  /**
   * 0 means unset or under 13; buildPayload turns 0 into adult_content=0.
   */
  private static int userAge = 0;
  /**
   * buildPayload reads GenderMapping.genderCases at adGender - 1, so this must stay a valid
   * one-based index into that table.
   */
  private static int adGender = Gender.UNSPECIFIED;
  private static String tags = "";
  private static String gdid = "";
  private static String ggi = "";
  public static boolean trackingEnabled = false;

  /**
   * Filled by loadConfigFile from glads.cfg; a file name is kept only when that file exists under
   * the glads folder.
   */
  static String loadedBannerFile = "";
  static String loadedFullScreenFile = "";
  static boolean saveBannerEnabled = false;
  static boolean saveFullScreenEnabled = false;

  static String ucd = "";

  private static boolean volumeDucked = false;

  static volatile boolean operationPending = false;
  /**
   * Cleared by resume.
   */
  private static AtomicBoolean pausedFlag = new AtomicBoolean(false);

  public static boolean isPaused = false;

  public static String hdidfv = "";

  private static boolean bannerReady = false;
  private static boolean fullScreenReady = false;

  /**
   * Background load states are 0 idle, 1 loading and 2 close requested while loading; they are
   * changed under stateLock in loadBanner, loadFullScreenInBackground and requestBannerClose.
   */
  static int bannerLoadState = 0;
  static int fullScreenLoadState = 0;
  static ReentrantLock stateLock = new ReentrantLock();

  /**
   * The position in this table is languageIndex and is sent as game_lang; setLanguage stops at the
   * first match, so "es" resolves to index 4.
   */
  static String[] languageCodes = { "en", "de", "fr", "it", "es", "bz", "pt", "jp", "zh", "kr", "ru", "tr", "pl", "cz", "nl", "th", "vi", "ar", "id", "zt", "es" };
  static boolean initialized = false;
  /**
   * The request-cancelled flags stop the offline show methods from loading an asset; the plain
   * cancelled flags make an offline connection drop its response.
   */
  static boolean bannerRequestCancelled = false;
  static boolean bannerCancelled = false;
  static boolean fullScreenCancelled = false;
  static boolean fullScreenRequestCancelled = false;

  /**
   * A location whose offline fallback found nothing; postData then answers later requests for that
   * location with a fail string instead of the server reply.
   */
  static String bannerFailLocation = "";
  static String fullScreenFailLocation = "";

  static boolean bannerTimerDone = false;
  static boolean fullScreenTimerDone = false;
  static int lastAdStatus = AdStatus.NONE;
  /**
   * True only while postData runs; showOfflineFullScreen records a failed location only when it is
   * set.
   */
  static boolean fetchingAd = false;

  /**
   * The done flag is cleared before the thread starts, so a markBannerTimerDone call made after
   * this point is not overwritten by the reset.
   */
  static void startBannerTimer(final String location, final int timeout)
  {
    new StringBuilder("startBannerTimer() - started waiting: ").append(location);
    bannerTimerDone = false;
    new Thread(new BannerTimerTask(timeout, location)).start();
  }

  public static void notifyAdAvailable(String location, int value)
  {
    if (adAvailabilityCallback != null)
      adAvailabilityCallback.onAdAvailable(location, value);
  }

  /**
   * Only an idle banner (state 2) starts a request; moving to state 0 before the thread starts
   * makes a second call ignored until the banner returns to idle.
   */
  static void showBanner(String location, String idList)
  {
    new StringBuilder("showBanner: location: ").append(location).append(" idList: ").append(idList);
    if (bannerState == 2)
    {
      bannerRequestCancelled = false;
      lastAdStatus = AdStatus.REQUESTING;
      setBannerState(0);
      new ShowBannerThread(location, idList).start();
    }
  }

  /**
   * Gives seconds between two instants, for example 1500 ms apart gives 1.5; a missing end or
   * start gives 0 instead of throwing.
   */
  private static float elapsedSeconds(Date end, Date start){
  	if(end != null && start != null){
		return (end.getTime() - start.getTime())/1000F;
	}
	return 0;
  }
  
  /**
   * Fills the event's timings and ad details from the banner holder (Sprite) when adKind is
   * 182344, otherwise from GLAdFullScreen, then sends it through TrackingManager.
   */
  public static void trackEvent(TrackingEvent event)
  {
    try
    {
      if (event.adKind == 182344)
      {
        // requestTime runs from request start to loading start, or to finish when loading never
        // began; with a request at 0 s, loading at 2.0 s and finish at 3.5 s it is 2.0 and
        // loadingTime is 1.5.
        event.requestTime = elapsedSeconds(Sprite.timeStartLoading!=null?Sprite.timeStartLoading:Sprite.timeFinishLoading, Sprite.timeStartRequest);
        event.loadingTime = elapsedSeconds(Sprite.timeFinishLoading, Sprite.timeStartLoading);
        event.adName = Sprite.adName;
        // An empty or null tag is reported as "N/A".
        event.adTag = Sprite.adTag!=null&&!Sprite.adTag.equals("")?Sprite.adTag:"N/A";
        event.adInfo = Sprite.adInfo;
        new StringBuilder("Banner timeStartRequest : ").append(Sprite.timeStartRequest).append(" - timeStartLoading : ").append(Sprite.timeStartLoading).append(" - timeFinishLoading : ").append(Sprite.timeFinishLoading);
      }
      else
      {
        event.requestTime = elapsedSeconds(GLAdFullScreen.timeStartLoading!=null?GLAdFullScreen.timeStartLoading:GLAdFullScreen.timeFinishLoading, GLAdFullScreen.timeStartRequest);
        event.loadingTime = elapsedSeconds(GLAdFullScreen.timeFinishLoading, GLAdFullScreen.timeStartLoading);
        event.adName = GLAdFullScreen.adName;
        event.adTag = GLAdFullScreen.adTag!=null&&!GLAdFullScreen.adTag.equals("")?GLAdFullScreen.adTag:"N/A";
        event.adInfo = GLAdFullScreen.adInfo;
        new StringBuilder("Fullscreen timeStartRequest: ").append(GLAdFullScreen.timeStartRequest).append(" - timeStartLoading : ").append(GLAdFullScreen.timeStartLoading).append(" - timeFinishLoading : ").append(GLAdFullScreen.timeFinishLoading);
      }
      // Events 165062 and 209296 are sent even while tracking is disabled; every other id needs
      // trackingEnabled.
      if ((trackingEnabled) || (event.eventId == 165062) || (event.eventId == 209296))
      {
        if (TrackingManager.getInstance() != null)
        {
          Object[] eventData = null;
          // An event id outside these five cases is sent with null data.
          switch (event.eventId)
          {
          case 165062:
            eventData = new Object[] { event.adName, event.adLabel, event.eventAction, event.adTag, event.campaignId, event.creativeId, event.placement, event.adFormat, event.loadingTime, event.requestTime, event.result };
            // Position 1 is the label; an empty label is reported as "N/A".
            if ((event.adLabel == null) || (event.adLabel.equals("")))
              eventData[1] = "N/A";
            break;
          case 209296:
            eventData = new Object[] { event.volume, event.volumeAction };
            break;
          case 209318:
            eventData = new Object[] { event.adName, event.adInfo, event.status, event.loadingTime, event.requestTime };
            break;
          case 219666:
            eventData = new Object[] { event.adName, event.adInfo };
            break;
          case 219672:
            eventData = new Object[] { event.adName, event.adInfo, event.adTag };
            break;
          }
          new StringBuilder("eventID : ").append(event.eventId).append(" event trackes : ").append(Arrays.deepToString(eventData));
          TrackingManager.sendEvent(event.eventId, eventData);
        }
      }
      else
        new StringBuilder("eventID : ").append(event.eventId).append(" but tracking configuration is disable");
    }
    catch (Exception exception)
    {
      new StringBuilder("ERROR when tracking eventID : ").append(event.eventId);
      exception.printStackTrace();
    }
  }

  /**
   * The stored callback receives the value passed to sendMediaEvent.
   */
  public static void setMediaListener(CheckRewardCallback listener)
  {
    checkRewardCallback = listener;
  }

  public static void setFullScreenListener(FullscreenAdStateCallback listener)
  {
    fullScreenStateListener = listener;
  }

  public static void setNotDisplayListener(FullscreenNotDisplayCallback listener)
  {
    fullscreenNotDisplayCallback = listener;
  }

  public static void setAdAvailabilityListener(AdAvailabilityCallback listener)
  {
    adAvailabilityCallback = listener;
  }

  static boolean setInitialized(boolean flag)
  {
    initialized = true;
    return true;
  }

  static boolean returnFlag(boolean flag)
  {
    return flag;
  }

  static boolean setFullScreenTimerDone(boolean flag)
  {
    fullScreenTimerDone = true;
    return true;
  }

  static boolean setFullScreenRequestCancelled(boolean flag)
  {
    fullScreenRequestCancelled = true;
    return true;
  }

  public static void setUserGgi(String userGgi)
  {
    new StringBuilder("SetUserGGI( ").append(userGgi).append(" )");
    ggi = userGgi;
  }

  /**
   * Ages under 13 are stored as 0, so 12 is sent as user_age=0 with adult_content=0, and 13 is
   * sent as is.
   */
  public static void setUserAge(int age)
  {
    if (age < 13)
      userAge = 0;
    else
      userAge = age;
  }

  /**
   * Matches case-insensitively against languageCodes and falls back to index 0 for an unknown
   * code, for example "xx" gives "en".
   */
  public static void setLanguage(String language)
  {
    int index = -1;
    for (int j = 0; j < languageCodes.length; j++)
    {
      if (!language.equalsIgnoreCase(languageCodes[j]))
        continue;
      index = j;
      break;
    }
    if ((index < 0) || (index >= languageCodes.length))
      index = 0;
    // The offline asset holders always get the index, even when it has not changed.
    BannerOfflineAssets.setLanguage(index);
    FullScreenOfflineAssets.setLanguage(index);
    // Offline assets are dropped and reloaded only when the language actually changes and the
    // manager is already initialised.
    if (index != languageIndex)
    {
      languageIndex = index;
      if (initialized)
      {
        resetOfflineState();
        new LanguageReloadThread().start();
      }
    }
  }

  public static void closeMraidAds(boolean flag)
  {
  }

  /** A "goto:" page command jumps into the game, which counts as a click on the ad. */
  static void handleGoto()
  {
    GLAdFullScreen.adClicked = true;
  }

  /** An expanded MRAID banner covers the screen like a fullscreen ad and ducks the music. */
  static void onAdExpanded()
  {
    setAdExpanded(true);
    requestAudioFocus();
  }

  /**
   * setFullScreenState(2) clears this flag again, so an expanded banner stops counting once the
   * fullscreen returns to idle.
   */
  static void setAdExpanded(boolean expanded)
  {
    javax.microedition.midlet.d.brW = expanded;
  }

  /**
   * Controls whether trackEvent sends most events and whether buildPayload includes the
   * server_tracking_events list.
   */
  public static void setTrackingEnabled(boolean enabled)
  {
    new StringBuilder("EnabledTracking is ").append(enabled);
    trackingEnabled = enabled;
  }

  public static void setBannerCaching(boolean enabled)
  {
    new StringBuilder("EnableBannerCaching is ").append(enabled);
    if (enabled)
      CacheManager.enableBannerCaching();
    else
      CacheManager.disableBannerCaching();
  }

  public static void setFullScreenCaching(boolean enabled)
  {
    new StringBuilder("EnableFullscreenCaching is ").append(enabled);
    if (enabled)
      CacheManager.enableFullScreenCaching();
    else
      CacheManager.disableFullScreenCaching();
  }

  /**
   * Must be called before a payload can carry the screen width and height, and before handleBack
   * can return true; ContainerReadyTask is queued on the container's message queue instead of
   * running here.
   */
  public static void initAdContainer(ViewGroup container)
  {
    adContainer = container;
    CacheContainer.setContainer(container);
    WebViewContainer.setContainer(adContainer);
    adContainer.post(new ContainerReadyTask());
  }

  /**
   * Clears the done flag before the timer thread starts, in the same way startBannerTimer does.
   */
  static void startFullScreenTimer(String location, int timeout, boolean isVideo)
  {
    new StringBuilder("startFullscreenAdTimer() - started waiting: ").append(location);
    fullScreenTimerDone = false;
    new Thread(new FullScreenTimerTask(timeout, isVideo, location)).start();
  }

  /**
   * Posts params as a form to url and returns the body text, or null on any failure; timeout is in
   * seconds, and a negative value keeps the client's default timeouts.
   */
  private static String postData(String url, String params, int timeout)
  {
    fetchingAd = true;
    HttpClient client = new DefaultHttpClient();
    HttpPost post = new HttpPost(url);
    if (timeout >= 0)
    {
      // Seconds become milliseconds plus one, so 8 gives 8001 ms.
      client.getParams().setParameter("http.connection.timeout", new Integer(timeout * 1000 + 1));
      client.getParams().setParameter("http.socket.timeout", new Integer(timeout * 1000 + 1));
    }
    String result = null;
    try
    {
      ArrayList pairs = new ArrayList(2);
      // Each pair is split on '=', so a value containing '=' splits into more than two parts and
      // is dropped; a bare key is sent with an empty value.
      String[] entries = params.split("[&]");
      for (String entry : entries)
      {
        String[] keyValue = entry.split("[=]");
        if (keyValue.length == 2)
          pairs.add(new BasicNameValuePair(keyValue[0], keyValue[1]));
        else if (keyValue.length == 1)
          pairs.add(new BasicNameValuePair(keyValue[0], ""));
      }
      post.setEntity(new UrlEncodedFormEntity(pairs));
      HttpResponse response = client.execute(post);
      BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
      StringBuffer buffer = new StringBuffer("");
      char[] chars = new char[4096];
      while (true)
      {
        int count = reader.read(chars);
        if (count == -1)
          break;
        // A full buffer is appended whole, while a partial read keeps only the first count
        // characters so stale chars from the earlier read are not added.
        if (count == 4096)
          buffer.append(new String(chars));
        else
          buffer.append(new String(chars).substring(0, count));
      }
      reader.close();
      result = buffer.toString();
    }
    catch (Exception exception)
    {
    }
    // A request for a location that already failed gets a fail response instead of the server's
    if (url.matches("(.*)?ad=fullscreen&location=(.*)&notifyrd=1(.*)"))
    {
      new StringBuilder("fullscreen postData: timeout:").append(timeout);
      if (!(TextUtils.isEmpty(fullScreenFailLocation)))
      {
        String location = "";
        try
        {
          location = url.substring(url.indexOf("location="));
          // Skipping 9 characters drops "location=", so "...location=main&notifyrd=1" yields
          // "main".
          location = location.substring(9, location.indexOf("&"));
        }
        catch (Exception exception)
        {
        }
        if (location.equals(fullScreenFailLocation))
        {
          fetchingAd = false;
          new StringBuilder("fullscreen postData: location: ").append(location).append(" timeout:").append(timeout).append(" return fail response");
          result = "Showing Interstitial Fail";
        }
      }
    }
    else if (url.matches("(.*)?ad=banner&location=(.*)"))
    {
      new StringBuilder("banner postData: timeout:").append(timeout);
      if (!(TextUtils.isEmpty(bannerFailLocation)))
      {
        String location = "";
        try
        {
          location = url.substring(url.indexOf("location="));
          // The banner query ends with its location, so the location may run to the end.
          location = location.substring(9, location.indexOf("&") < 0 ? location.length() : location.indexOf("&"));
        }
        catch (Exception exception)
        {
        }
        if (location.equals(bannerFailLocation))
        {
          fetchingAd = false;
          new StringBuilder("banner postData: location: ").append(location).append(" timeout:").append(timeout).append(" return fail response");
          result = "Showing Banner Fail";
        }
      }
    }
    // Cleared on every path, including after a network failure that left result null.
    fetchingAd = false;
    return result;
  }

  /**
   * Accepts a request only from the idle state 2; the cancel flag is cleared so
   * showOfflineFullScreen may load its asset for this request.
   */
  public static void showFullScreenAd(String location, boolean isVideo, String idList)
  {
    new StringBuilder("showFullScreenAd: location: ").append(location).append(" isVideo: ").append(isVideo).append(" idList: ").append(idList);
    if (fullScreenState == 2)
    {
      fullScreenRequestCancelled = false;
      setFullScreenState(0, false);
      new ShowFullScreenThread(location, idList, isVideo).start();
    }
  }

  public static void startAssetDownload(String url)
  {
    new AssetDownloadThread(url).start();
  }

  /**
   * A null center is ignored and the previous value is kept.
   */
  public static void setDataCenter(String center)
  {
    new StringBuilder("setDataCenter: ").append(center);
    if (center != null)
      dataCenter = center;
  }

  public static void setAnonymousAccount(String account)
  {
    new StringBuilder("setAnonymousAccount: ").append(account);
    anonymousAccount = account;
  }

  /**
   * Package-level entry to postData for code outside this class.
   */
  static String requestData(String url, String params, int timeout)
  {
    return postData(url, params, timeout);
  }

  public static void resetAds(boolean keepState, boolean notify)
  {
    // Marking a request in flight as cancelled makes showOfflineFullScreen skip its load after
    // the reset.
    if (fullScreenState != 2)
      fullScreenRequestCancelled = true;
    // Marks the fullscreen timer done and clears isPaused before anything is closed.
    resetFullScreenFlags();
    // Views are closed and the ducked volume restored only when something is on screen or a
    // request is in progress.
    if ((isFullScreenActive()) || (fullScreenState == 0))
    {
      GLAdFullScreen.closeAd();
      MRAIDFullScreen.closeAd();
      MraidBannerAd.closeExpanded();
      restoreVolume();
    }
    // The not-display callback and the finish event fire only for a non-idle reset with notify
    // set, and they report CANCELLED.
    if ((fullScreenState != 2) && (notify))
      notifyFullScreenFinished(AdStatus.CANCELLED);
    setFullScreenState(2, keepState);
  }

  public static void setGameVersion(String version)
  {
    gameVersion = version;
  }

  public static void setGameFrom(String from)
  {
    gameFrom = from;
  }

  /**
   * The first non-empty id wins; later calls are ignored once a value is stored.
   */
  public static void setClientId(String id)
  {
    if ((clientId == null) || (clientId.equals("")))
      clientId = id;
  }

  public static void setTags(String value)
  {
    tags = value;
  }

  public static void setGdid(String userGdid)
  {
    new StringBuilder("SetUserGDID( ").append(userGdid).append(" )");
    gdid = userGdid;
  }

  /**
   * Builds the plain request text: the template with tokens replaced, then optional fields and
   * fixed capability flags appended, and extraParams inserted as written, so it needs its own
   * leading '&'.
   */
  private static String buildPayload(String extraParams)
  {
    String payload = postDataTemplate;
    if (isTablet())
      payload = payload + "&tablet=1";
    if (isHdDisplay())
      payload = payload + "&hd=1";
    else
      payload = payload + "&hd=0";
    payload = payload.replace("VERSION", gameVersion).replace("FROM", gameFrom);
    String country = Locale.getDefault().getCountry();
    String language = Locale.getDefault().getLanguage();
    payload = payload.replace("LANG", languageCodes[languageIndex]).replace("DV_LG", language).replace("COUNTRY", country).replace("JAILBRAKE", "0").replace("D_HDIDFV", hdidfv).replace("D_ANDROIDID", AppContextProvider.getAndroidId());
    // Width and height are filled in only after initAdContainer has set the container.
    if (adContainer != null)
    {
      Display display = ((WindowManager)AppContextProvider.getContext().getSystemService("window")).getDefaultDisplay();
      int width = 0;
      int height = 0;
      int k;
      int m;
      // The real size is read through reflection on Display.getRealSize; if that fails the point
      // stays 0,0 and both sizes are sent as 0.
      if (WrapperConfig.useRealScreenSize)
      {
        Point point = new Point();
        Class displayClass = null;
        try
        {
          displayClass = Class.forName("android.view.Display");
          Method getRealSize = displayClass.getDeclaredMethod("getRealSize", new Class[] { Point.class });
          if (!(getRealSize.isAccessible()))
            getRealSize.setAccessible(true);
          Object[] arguments = new Object[1];
          arguments[0] = point;
          getRealSize.invoke(display, arguments);
        }
        catch (Exception exception)
        {
        }
        k = point.x;
        m = point.y;
        // Because && binds tighter than ||, the size is swapped when a sensorLandscape game sees a
        // taller-than-wide size or a portrait game sees a wider one, so 1080x1920 under
        // sensorLandscape is sent as width 1920 and height 1080.
        if ((0 == WrapperConfig.orientation.compareTo("sensorLandscape")) && (k < m) || ((0 == WrapperConfig.orientation.compareTo("portrait")) && (k > m)))
        {
          width = m;
          height = k;
        }
        else
        {
          width = k;
          height = m;
        }
      }
      else
      {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        // Uses the same orientation swap as the real-size branch, applied to the system display
        // metrics.
        if ((0 == WrapperConfig.orientation.compareTo("sensorLandscape")) && (width < height) || ((0 == WrapperConfig.orientation.compareTo("portrait")) && (width > height)))
        {
          k = height;
          height = width;
          width = k;
        }
      }
      payload = payload.replace("DVC_PIXEL_WIDTH", String.valueOf(width)).replace("DVC_PIXEL_HEIGHT", String.valueOf(height));
    }
    payload = payload.replace("ANONYMOUS_ACCOUNT", anonymousAccount).replace("FACEBOOK_ID", facebookId).replace("FACEBOOK_ACCESS_TOKEN_GAME", facebookAccessToken).replace("GLIVE_USERNAME", gliveUsername).replace("GAMECENTER_UID", gameCenterUid).replace("CLIENT_ID", clientId).replace("DATA_CENTER_GAME", dataCenter);
    // Spaces are removed after joining with '_', so maker "Maker" and model "Model 5" become
    // "Maker_Model5".
    String deviceModel = Build.MANUFACTURER + "_" + Build.MODEL;
    deviceModel = deviceModel.replaceAll(" ", "");
    payload = payload.replace("DEVICE_MDL", deviceModel).replace("FIRMWARE_D", Build.VERSION.RELEASE).replace("UDIDPHONE", AppContextProvider.getSerial()).replace("GOOGLE_AD_ID", AppContextProvider.getAdvertisingId()).replace("GOOGLE_OPT_OUT", String.valueOf(AppContextProvider.getAdOptOut()));
    if (!(TextUtils.isEmpty(googlePlusId)))
      payload = payload.replace("GOOGLE_PLUS_ID", googlePlusId);
    String networkCountryIso = AdUtils.getNetworkCountryIso();
    if (!(TextUtils.isEmpty(networkCountryIso)))
      payload = payload + "&op_country=" + networkCountryIso;
    String networkOperator = AdUtils.getNetworkOperator();
    if (!(TextUtils.isEmpty(networkOperator)))
      payload = payload + "&op_mccmnc=" + networkOperator;
    Time time = new Time(Time.getCurrentTimezone());
    time.setToNow();
    // Local device time in the current time zone, written as year-month-day_hour:minute:second.
    String deviceDate = time.format("%Y-%m-%d_%H:%M:%S");
    payload = payload.replace("DEV_DATE", deviceDate).replace("USER_ADULT_CONTENT", userAge == 0 ? "0" : "1").replace("CURRENT_USER_AGE", String.valueOf(userAge)).replace("NETWORK_TYPE", AdUtils.getNetworkType()).replace("USE_IGB", "0");
    // Looks up the stored gender one-based in genderCases; case 1 adds male, case 2 adds female,
    // and any other case adds no gender field.
    switch (GenderMapping.genderCases[(adGender - 1)])
    {
    case 1:
      payload = payload + "&gender=male";
      break;
    case 2:
      payload = payload + "&gender=female";
    }
    new StringBuilder("location status: ").append(AppContextProvider.getLocationStatus()).append(" IsGeolocationEnabled: ").append(android.support.a.a.b.bM());
    // GPS fields are sent only when the location status is 0.
    if (AppContextProvider.getLocationStatus() == 0)
    {
      payload = payload + "&gps_lat=" + AppContextProvider.getLatitude();
      payload = payload + "&gps_long=" + AppContextProvider.getLongitude();
      payload = payload + "&gps_acc=" + AppContextProvider.getLocationAccuracy();
    }
    new StringBuilder("gameDeviceIdentifierString: ").append(payload);
    if (!(TextUtils.isEmpty(tags)))
      payload = payload + "&tags=" + tags;
    if (!(TextUtils.isEmpty(gdid)))
      payload = payload + "&gdid=" + gdid;
    if (!(TextUtils.isEmpty(ggi)))
      payload = payload + "&ggi=" + ggi;
    // The list is added only with tracking enabled and shows which of the first ten event ids are
    // not excluded.
    if (trackingEnabled)
      payload = payload + "&server_tracking_events=" + buildTrackingEventList();
    payload = payload + "&support_video_complete=1";
    payload = payload + "&can_pause_music=1";
    payload = payload + extraParams;
    payload = payload + "&ucd=" + ucd;
    payload = payload + "&sound_vol=" + getVolumePercent();
    return payload + "&user_agent=" + userAgent;
  }

  /**
   * Builds the plain payload and encrypts it whole, giving "enc=1&data=" followed by the cipher
   * text, which postData splits back into two form fields.
   */
  public static String buildEncryptedPayload(String extraParams)
  {
    String payload = buildPayload(extraParams);
    new StringBuilder("GLAds payload: ").append(payload);
    return encryptedPostTemplate.replace("ENC_DATA", Crypto.encrypt(payload));
  }

  /**
   * Walks the text in 1000-character slices, so a 2500-character text gives the slices 0–1000,
   * 1000–2000 and 2000–2500.
   */
  static void logInChunks(String text)
  {
    if (text != null)
    {
      for (int i = 0; i < text.length(); i += 1000)
      {
        int end = i + 1000;
        if (end > text.length())
          end = text.length();
        text.substring(i, end);
      }
    }
  }

  /**
   * Starts the loading clock only if no earlier step started it. It then loads the local asset, or
   * the default asset if there is no local one. With neither, it reports NO_FILL, returns the
   * banner to idle and records the location as failed.
   */
  static void showOfflineBanner(String location)
  {
    if (Sprite.timeStartLoading == null)
    {
      Sprite.timeStartLoading = AdUtils.now();
      Sprite.timeFinishLoading = null;
    }
    String localAsset = BannerOfflineAssets.getLocalAsset();
    if (localAsset.length() <= 0)
    {
      String defaultAsset = BannerOfflineAssets.getDefaultAsset();
      if (defaultAsset.length() <= 0)
      {
        // The status is set before setBannerState, so the finish event sent on the 0 to 2 change
        // reports NO_FILL.
        lastAdStatus = AdStatus.NO_FILL;
        setBannerState(2);
        bannerFailLocation = location;
      }
      else if (!bannerRequestCancelled)
        Sprite.load(defaultAsset, "", "", false);
    }
    else if (!bannerRequestCancelled)
      Sprite.load(localAsset, "", "", false);
  }

  /**
   * Resets the click and completion flags for the new display, then picks the local asset, then
   * the default asset, and otherwise ends with NO_FILL.
   */
  static void showOfflineFullScreen(String location)
  {
    GLAdFullScreen.adClicked = false;
    GLAdFullScreen.adCompleted = false;
    if (GLAdFullScreen.timeStartLoading == null)
    {
      GLAdFullScreen.timeStartLoading = AdUtils.now();
      GLAdFullScreen.timeFinishLoading = null;
    }
    String localAsset = FullScreenOfflineAssets.getLocalAsset();
    if (localAsset.length() <= 0)
    {
      String defaultAsset = FullScreenOfflineAssets.getDefaultAsset();
      if (defaultAsset.length() <= 0)
      {
        setFullScreenState(2, false);
        notifyFullScreenFinished(AdStatus.NO_FILL);
        // The location is recorded as failed only while a postData call is in flight.
        if (fetchingAd)
          fullScreenFailLocation = location;
      }
      else if (!fullScreenRequestCancelled)
        GLAdFullScreen.show(defaultAsset, location, WrapperConfig.orientation.compareTo("portrait") != 0, "", "", "", false);
    }
    else if (!fullScreenRequestCancelled)
    {
      Display display = ((WindowManager)AppContextProvider.getContext().getSystemService("window")).getDefaultDisplay();
      GLAdFullScreen.show(localAsset, location, display.getWidth() > display.getHeight(), "", "", "", false);
    }
  }

  /**
   * Values other than 0, 1 and 2 leave the previous gender unchanged.
   */
  public static void setGender(int gender)
  {
    switch (gender)
    {
    case 0:
      adGender = Gender.UNSPECIFIED;
      break;
    case 1:
      adGender = Gender.MALE;
      break;
    case 2:
      adGender = Gender.FEMALE;
    }
  }

  /**
   * A change from idle to idle is ignored, so a repeated close sends no second finish event.
   */
  public static void setBannerState(int state)
  {
    if ((state != 2) || (bannerState != 2))
    {
      // Leaving state 1 clears the active cached banner.
      if ((state == 2) && (bannerState == 1))
        CacheManager.setActiveBanner("");
      // Only a request that was in progress (state 0) gets a finish time and a 209318 event
      // carrying lastAdStatus; the link error is caught so the state still changes.
      if ((bannerState == 0) && (state == 2))
      {
        try
        {
          Sprite.timeFinishLoading = AdUtils.now();
          new StringBuilder(" timeFinishLoading from GLADS : ").append(Sprite.timeFinishLoading);
          TrackingEvent event = new TrackingEvent();
          event.eventId = 209318;
          event.adKind = 182344;
          event.status = lastAdStatus;
          trackEvent(event);
        }
        catch (UnsatisfiedLinkError error)
        {
        }
      }
      bannerState = state;
      new StringBuilder("Banner state: ").append(state);
    }
  }

  public static void notifyNotDisplayReason(int reason)
  {
    if (fullscreenNotDisplayCallback != null)
      fullscreenNotDisplayCallback.onNotDisplayReason(reason);
  }

  /**
   * The same status goes to the not-display callback and to a 209318 fullscreen event that is
   * stamped with the finish time.
   */
  public static void notifyFullScreenFinished(int status)
  {
    notifyNotDisplayReason(status);
    GLAdFullScreen.timeFinishLoading = AdUtils.now();
    new StringBuilder(" timeFinishLoading from GLADS : ").append(GLAdFullScreen.timeFinishLoading);
    TrackingEvent event = new TrackingEvent();
    event.eventId = 209318;
    event.adKind = 182345;
    event.status = status;
    trackEvent(event);
  }

  static int clearBannerLoadState(int value)
  {
    bannerLoadState = 0;
    return 0;
  }

  /**
   * Stamps the request start on the banner holder for 182344 or on the fullscreen holder
   * otherwise, then sends event 219666 with those timings.
   */
  static void trackRequestStart(int adKind)
  {
    TrackingEvent event = new TrackingEvent();
    event.eventId = 219666;
    event.adKind = adKind;
    if (adKind == 182344)
      Sprite.timeStartRequest = new Date();
    else
      GLAdFullScreen.timeStartRequest = new Date();
    trackEvent(event);
  }

  /**
   * Clears the finish time with the new start, so the next trackEvent measures requestTime up to
   * this start rather than to an old finish.
   */
  static void trackLoadingStart(int adKind)
  {
    TrackingEvent event = new TrackingEvent();
    event.eventId = 219672;
    event.adKind = adKind;
    if (adKind == 182344)
    {
      Sprite.timeStartLoading = AdUtils.now();
      Sprite.timeFinishLoading = null;
    }
    else
    {
      GLAdFullScreen.timeStartLoading = AdUtils.now();
      GLAdFullScreen.timeFinishLoading = null;
    }
    trackEvent(event);
  }

  static int clearFullScreenLoadState(int value)
  {
    fullScreenLoadState = 0;
    return 0;
  }

  /**
   * Re-reads glads.cfg and, when a base URL exists, points the cache at it, clears both load
   * states and restarts the init connection on a new thread.
   */
  public static void refreshConfig()
  {
    loadConfigFile();
    if (baseUrl != null)
    {
      CacheManager.setBaseUrl(baseUrl);
      bannerLoadState = 0;
      fullScreenLoadState = 0;
      new InitConnectionThread().start();
    }
  }

  public static boolean isAdReady()
  {
    return FullScreenOfflineAssets.isAdReady();
  }

  /**
   * The state becomes 1 under the lock before the task is queued, so a close request arriving
   * meanwhile sees a load in progress.
   */
  public static void loadFullScreenInBackground(String location, boolean isVideo)
  {
    stateLock.lock();
    try
    {
      fullScreenLoadState = 1;
    }
    finally
    {
      stateLock.unlock();
    }
    CacheManager.runFullScreenTask(new FullScreenLoadTask(location, isVideo));
  }

  /**
   * A failure in CacheManager.pause is ignored so the banner and MRAID views are still paused.
   */
  public static void pause()
  {
    isPaused = true;
    try
    {
      CacheManager.pause();
    }
    catch (Exception exception)
    {
    }
    Sprite.pause();
    MraidBannerAd.pause();
    MRAIDFullScreen.pause();
  }

  /**
   * Passes value to the reward callback when one is set.
   */
  public static void sendMediaEvent(String value, boolean delivered)
  {
    if (checkRewardCallback != null)
      checkRewardCallback.onCheckReward(value);
  }

  /**
   * The config file is always re-read; the views are resumed only after initialisation.
   */
  public static void resume()
  {
    pausedFlag.set(false);
    isPaused = false;
    loadConfigFile();
    if (initialized)
    {
      try
      {
        CacheManager.resume();
      }
      catch (Exception exception)
      {
      }
      Sprite.resume();
      VASTFullScreen.resume();
      MraidBannerAd.resume();
      MRAIDFullScreen.resume();
      // A pending skip (value 1) is consumed by this resume, so only the next resume reloads the
      // offline assets.
      if (GLAdFullScreen.skipNextResume == 1)
        GLAdFullScreen.skipNextResume = 0;
      else
      {
        resetOfflineState();
        new ResumeReloadThread().start();
        android.support.a.a.b.bN();
      }
    }
  }

  /**
   * The listener hears every call, even when the state does not change, and it hears it before the
   * field is updated; going idle also clears the expanded-banner flag.
   */
  public static void setFullScreenState(int state, boolean keepState)
  {
    if (fullScreenStateListener != null)
      fullScreenStateListener.onStateChanged(state);
    if (state == 2)
      javax.microedition.midlet.d.brW = false;
    fullScreenState = state;
    new StringBuilder("setFullScreenAdState ").append(state);
  }

  /**
   * True while a fullscreen page, an MRAID fullscreen or an expanded MRAID banner is shown.
   */
  public static boolean isFullScreenActive()
  {
    return (GLAdFullScreen.isActive()) || (MRAIDFullScreen.isShowing()) || (MraidBannerAd.isExpanded());
  }

  /**
   * A persisted value that parses wins; a missing or unparsable value, for example "abc", gives
   * the default of 10 seconds.
   */
  private static int readBannerTimeout()
  {
    String value = AdUtils.readValue("glads", "banner.to");
    int timeout = 0;
    if (value != null)
    {
      try
      {
        timeout = Integer.parseInt(value);
        new StringBuilder("getBannerTimeoutValue (from file): ").append(timeout);
        return timeout;
      }
      catch (Exception exception)
      {
      }
    }
    timeout = defaultBannerTimeout;
    new StringBuilder("getBannerTimeoutValue (fallback): ").append(defaultBannerTimeout);
    return timeout;
  }

  /**
   * Same lookup as the banner timeout, under interstitial.to, with a default of 8 seconds.
   */
  private static int readInterstitialTimeout()
  {
    String value = AdUtils.readValue("glads", "interstitial.to");
    int timeout = 0;
    if (value != null)
    {
      try
      {
        timeout = Integer.parseInt(value);
        new StringBuilder("getInterstitialTimeoutValue: (from file)").append(timeout);
        return timeout;
      }
      catch (Exception exception)
      {
      }
    }
    timeout = defaultInterstitialTimeout;
    new StringBuilder("getInterstitialTimeoutValue (fallback): ").append(defaultInterstitialTimeout);
    return timeout;
  }

  /**
   * Any failure while querying connectivity is reported as not connected.
   */
  static boolean isNetworkConnected()
  {
    try
    {
      ConnectivityManager connectivityManager = (ConnectivityManager)AppContextProvider.getContext().getSystemService("connectivity");
      NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
      if ((networkInfo != null) && (networkInfo.isConnected()))
        return true;
    }
    catch (Exception exception)
    {
    }
    return false;
  }

  /**
   * Computes the screen diagonal in inches and truncates it, so 1200x1920 at 213 dpi gives about
   * 10.6, which becomes 10 and counts as a tablet, while a 5.9-inch diagonal becomes 5 and does
   * not.
   */
  public static boolean isTablet()
  {
    Display display = ((WindowManager)AppContextProvider.getContext().getSystemService("window")).getDefaultDisplay();
    DisplayMetrics metrics = new DisplayMetrics();
    display.getMetrics(metrics);
    float xdpi = metrics.xdpi;
    float ydpi = metrics.ydpi;
    float width = display.getWidth();
    float height = display.getHeight();
    float widthInches = width / xdpi;
    float heightInches = height / ydpi;
    float diagonalSquared = widthInches * widthInches + heightInches * heightInches;
    int diagonalInches = (int)Math.sqrt(diagonalSquared);
    return diagonalInches >= 6;
  }

  /**
   * Counts as HD when the shorter side is more than 800 pixels, so 720x1280 is not HD and
   * 1080x1920 is.
   */
  public static boolean isHdDisplay()
  {
    Display display = ((WindowManager)AppContextProvider.getContext().getSystemService("window")).getDefaultDisplay();
    float shortSide = Math.min(display.getWidth(), display.getHeight());
    return shortSide > 800.0F;
  }

  /**
   * Closes at once when no background load is running (state 0); during a load (state 1) it only
   * sets state 2, and an earlier 2 stays as it is.
   */
  public static void requestBannerClose()
  {
    boolean shouldClose = true;
    stateLock.lock();
    try
    {
      shouldClose = bannerLoadState == 0;
      bannerLoadState = (bannerLoadState == 1 ? 2 : bannerLoadState);
    }
    finally
    {
      stateLock.unlock();
    }
    if (shouldClose)
      closeBanner();
  }

  public static void resolveBaseUrl()
  {
    baseUrl = android.support.a.a.b.bL();
    // A null or empty URL falls back to the setting glads.baseUrl (a system property), else to the
    // loopback ad server on this machine.
    if ((baseUrl == null) || (baseUrl.equals("")))
    {
      baseUrl = System.getProperty("glads.baseUrl", "http://127.0.0.1:8765/ads/adserver/index.php");
      new StringBuilder("can not get base URL from Federation : get default base url : ").append(baseUrl);
    }
  }

  public static String getGameVersion()
  {
    return gameVersion;
  }

  public static String getBaseUrl()
  {
    if (baseUrl != null)
      return baseUrl;
    return "";
  }

  public static ViewGroup getAdContainer()
  {
    return adContainer;
  }

  /**
   * A missing or empty file clears all four settings. JSON that does not parse leaves them as they
   * were. A missing load or save section keeps that section's earlier values.
   */
  private static void loadConfigFile()
  {
    String filesDir = "" + AppContextProvider.getContext().getExternalFilesDir(null);
    String configPath = filesDir + "/glads.cfg";
    if (!(new File(configPath).exists()))
    {
      loadedBannerFile = "";
      loadedFullScreenFile = "";
      saveBannerEnabled = false;
      saveFullScreenEnabled = false;
    }
    else
    {
      String content = AdUtils.readFile(filesDir, "glads.cfg");
      if (TextUtils.isEmpty(content))
      {
        loadedBannerFile = "";
        loadedFullScreenFile = "";
        saveBannerEnabled = false;
        saveFullScreenEnabled = false;
      }
      else
      {
        JSONObject config = null;
        try
        {
          config = new JSONObject(content);
        }
        catch (JSONException exception)
        {
        }
        if (config != null)
        {
          config.optString("log", "").equals("true");
          JSONObject loadConfig = config.optJSONObject("load");
          if (loadConfig != null)
          {
            if (new File(filesDir + "/glads/" + loadConfig.optString("banner", "")).exists())
              loadedBannerFile = loadConfig.optString("banner", "");
            else
              loadedBannerFile = "";
            if (new File(filesDir + "/glads/" + loadConfig.optString("fullscreen", "")).exists())
              loadedFullScreenFile = loadConfig.optString("fullscreen", "");
            else
              loadedFullScreenFile = "";
          }
          JSONObject saveConfig = config.optJSONObject("save");
          if (saveConfig != null)
          {
            // Only the exact string "true" enables saving.
            saveBannerEnabled = saveConfig.optString("banner", "").equals("true");
            saveFullScreenEnabled = saveConfig.optString("fullscreen", "").equals("true");
          }
        }
      }
    }
  }

  /**
   * Setting the cancelled flags makes an offline connection that is still running drop its
   * response before the reset assets are refilled.
   */
  private static void resetOfflineState()
  {
    bannerCancelled = true;
    fullScreenCancelled = true;
    BannerOfflineAssets.reset();
    FullScreenOfflineAssets.reset();
  }

  public static void closeBanner()
  {
    // Marking a request in flight as cancelled makes showOfflineBanner skip loading an asset
    // after this cancel.
    if (bannerState != 2)
      bannerRequestCancelled = true;
    // The banner timer is marked done before the views close.
    markBannerTimerDone();
    boolean visible = false;
    if ((Sprite.isVisible()) || (MraidBannerAd.isVisible()))
      visible = true;
    if ((visible) || (bannerState == 0))
    {
      Sprite.close();
      MraidBannerAd.close();
    }
    // CANCELLED is set before the state change, so the finish event for a banner that was
    // requesting reports a cancel.
    lastAdStatus = AdStatus.CANCELLED;
    setBannerState(2);
  }

  public static void refreshAds()
  {
    resetAds(false, true);
  }

  /**
   * Synchronized so the timer flags are written under the class monitor.
   */
  static synchronized void markBannerTimerDone()
  {
    bannerTimerDone = true;
  }

  static synchronized void resetFullScreenFlags()
  {
    fullScreenTimerDone = true;
    isPaused = false;
  }

  public static void onStart()
  {
  }

  public static void onStop()
  {
  }

  /**
   * Gives the music volume in percent with integer division, so 7 of 15 gives 46; a stream maximum
   * of 0 gives 0.
   */
  private static int getVolumePercent()
  {
    AudioManager audioManager = (AudioManager)AppContextProvider.getContext().getSystemService("audio");
    int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    if (maxVolume != 0)
      return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / maxVolume;
    return 0;
  }

  public static void requestAudioFocus()
  {
    AudioManager audioManager = (AudioManager)AppContextProvider.getContext().getSystemService("audio");
    try
    {
      // Focus is requested only while music plays.
      if (audioManager.isMusicActive())
        audioManager.requestAudioFocus(new AudioFocusListener(), AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }
    catch (Exception exception)
    {
    }
    // The ducked flag is set even when no music was playing, so the next restoreVolume still sends
    // its event.
    volumeDucked = true;
    TrackingEvent event = new TrackingEvent();
    event.eventId = 209296;
    event.volume = getVolumePercent();
    event.volumeAction = 209297;
    trackEvent(event);
  }

  /**
   * Sends one restore event per duck and then clears the flag, so repeated calls send nothing.
   */
  public static void restoreVolume()
  {
    if (volumeDucked)
    {
      AudioManager audioManager = (AudioManager)AppContextProvider.getContext().getSystemService("audio");
      TrackingEvent event = new TrackingEvent();
      event.eventId = 209296;
      int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
      if (maxVolume != 0)
        event.volume = (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / maxVolume);
      else
        event.volume = 0;
      event.volumeAction = 209298;
      trackEvent(event);
      volumeDucked = false;
    }
  }

  /**
   * Offers the back key to the MRAID banner first; the fullscreen sees it only if the banner does
   * not handle it.
   */
  public static boolean handleBack()
  {
    if (adContainer != null)
      return (MraidBannerAd.handleBack()) || (MRAIDFullScreen.handleBack());
    return false;
  }

  /**
   * Joins the allowed ids among the first ten, for example "[a,c]" when only the first and third
   * are allowed, and gives "[]" when all ten are excluded.
   */
  private static String buildTrackingEventList()
  {
    String list = "[";
    for (int i = 0; i < 10; i++)
      if (!(TrackingManager.isEventExcluded(TrackingEvents.EVENT_IDS[i])))
        list = list + TrackingEvents.EVENT_IDS[i] + ",";
    // Removes the trailing comma, but only when at least one id was added.
    if (!(list.equals("[")))
      list = list.substring(0, list.length() - 1);
    return list + "]";
  }

  /**
   * Any non-idle state, including a request that is still in progress, counts as showing.
   */
  public static boolean isFullScreenShowing()
  {
    return fullScreenState != 2;
  }

  public static void resumeAdAudio()
  {
    android.support.a.a.b.bN();
  }

  /**
   * Same as buildEncryptedPayload with no extra parameters.
   */
  public static String buildOfflinePayload()
  {
    String payload = buildPayload("");
    new StringBuilder("GLAds payload: ").append(payload);
    return encryptedPostTemplate.replace("ENC_DATA", Crypto.encrypt(payload));
  }

  public static void onDestroy()
  {
  }

  /**
   * Clears the cancel flag first, so only a reset that happens during the post makes the response
   * be ignored.
   */
  static void startBannerOfflineConnection()
  {
    bannerCancelled = false;
    String url = baseUrl + bannerOfflineQuery;
    String params = buildOfflinePayload();
    new StringBuilder("startBannerOfflineConnection urlString = ").append(url);
    new StringBuilder("startBannerOfflineConnection urlParams = ").append(params);
    // A timeout of -1 keeps the HTTP client's default timeouts for this request.
    String response = postData(url, params, -1);
    new StringBuilder("startBannerOfflineConnection response = ").append(response);
    if (!bannerCancelled && response != null)
    {
      try
      {
        JSONObject json = new JSONObject(response);
        // A timeout in the response is persisted under banner.to and applied at once; a response
        // without an assets array raises JSONException and loads nothing.
        int timeout = json.optInt("timeout", -1);
        if (timeout != -1)
        {
          AdUtils.writeValue("glads", "banner.to", String.valueOf(timeout));
          bannerTimeout = timeout;
        }
        BannerOfflineAssets.loadAssets(json.getJSONArray("assets"), languageIndex);
      }
      catch (JSONException exception)
      {
        new StringBuilder("exception occured: ").append(exception.getMessage());
      }
    }
  }

  /**
   * Mirrors the banner offline connection for fullscreen, persisting interstitial.to and loading
   * the fullscreen asset list.
   */
  static void startFullScreenAdOfflineConnection()
  {
    fullScreenCancelled = false;
    String url = baseUrl + fullScreenOfflineQuery;
    String params = buildOfflinePayload();
    new StringBuilder("startFullScreenAdOfflineConnection urlString = ").append(url);
    new StringBuilder("startFullScreenAdOfflineConnection urlParams = ").append(params);
    String response = postData(url, params, -1);
    new StringBuilder("startFullScreenAdOfflineConnection response = ").append(response);
    if (!fullScreenCancelled && response != null)
    {
      try
      {
        JSONObject json = new JSONObject(response);
        int timeout = json.optInt("timeout", -1);
        if (timeout != -1)
        {
          AdUtils.writeValue("glads", "interstitial.to", String.valueOf(timeout));
          interstitialTimeout = timeout;
        }
        FullScreenOfflineAssets.loadAssets(json.getJSONArray("assets"), languageIndex);
      }
      catch (JSONException exception)
      {
        new StringBuilder("exception occured: ").append(exception.getMessage());
      }
    }
  }

  /**
   * Both banner views are positioned with (0, 0, 2) before loading. The load state is set to 1
   * under the lock before the task is queued, so a requestBannerClose call meanwhile defers
   * instead of closing.
   */
  public static void loadBanner(String location, int value)
  {
    Sprite.setPosition(0, 0, 2);
    MraidBannerAd.setPosition(0, 0, 2);
    stateLock.lock();
    try
    {
      bannerLoadState = 1;
    }
    finally
    {
      stateLock.unlock();
    }
    CacheManager.runBannerTask(new BannerLoadTask(location));
  }
}
