package com.solsatra.glads;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.solsatra.android.wrapper.AppContextProvider;
import com.solsatra.glads.cache.AdCacheIO;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.json.JSONObject;

/**
 * Device, file and settings helpers of the ad client.
 */
final class AdUtils {
    static Date now() {
        return new Date();
    }

    /** The file's text, or null when it can't be read. */
    static String readFile(String dir, String name) {
        return AdCacheIO.readFile(dir + '/' + name);
    }

    static void writeFile(String dir, String name, byte[] data) {
        new File(dir).mkdirs();
        AdCacheIO.writeFile(data, dir + '/' + name);
    }

    /**
     * A value kept in the named preferences store. Null before the game has set a context, since
     * GLAdsManager reads its timeouts while its class loads.
     */
    static String readValue(String store, String key) {
        Context context = AppContextProvider.getContext();
        return context == null ? null : context.getSharedPreferences(store, 0).getString(key, null);
    }

    static void writeValue(String store, String key, String value) {
        AppContextProvider.getContext().getSharedPreferences(store, 0).edit().putString(key, value).apply();
    }

    static String getNetworkCountryIso() {
        TelephonyManager manager = (TelephonyManager) AppContextProvider.getContext().getSystemService("phone");
        return manager != null ? manager.getNetworkCountryIso() : "";
    }

    static String getNetworkOperator() {
        TelephonyManager manager = (TelephonyManager) AppContextProvider.getContext().getSystemService("phone");
        return manager != null ? manager.getNetworkOperator() : "";
    }

    /** "wifi", "mobile" or "none". */
    static String getNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) AppContextProvider.getContext().getSystemService("connectivity");
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    /**
     * Opens the url outside the game. The game goes to the background for it, so the offline ads
     * are not reloaded on the resume that follows.
     */
    static void openUrl(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContextProvider.getContext().startActivity(intent);
            GLAdFullScreen.skipNextResume = 1;
        } catch (Exception e) {
        }
    }

    static void clearCacheAndCookies(WebView view) {
        view.clearCache(true);
        CookieManager.getInstance().removeAllCookies(null);
    }

    /** The file url of a cached page; dir is AdCache.bannerDir or AdCache.fullScreenDir. */
    static String getCacheUri(String dir, String id) {
        return "file://" + AdCacheIO.getRootPath() + '/' + dir + '/' + id + "/index.html";
    }

    /**
     * Asks the server for the ad at the location, with extra added to the request payload. A file
     * named in glads.cfg's "load" section answers in place of the server, and with "save" set the
     * answer is kept as saveName in the same glads folder. Returns the ad, or null when the answer
     * holds no page.
     */
    static JSONObject requestAd(String query, String location, String extra, int timeout, String loadedFile, boolean save, String saveName) {
        String dir = AppContextProvider.getContext().getExternalFilesDir(null) + "/glads";
        String response;
        if (loadedFile.length() > 0) {
            response = readFile(dir, loadedFile);
        } else {
            response = GLAdsManager.requestData(GLAdsManager.baseUrl + query.replace("LOCATION", location), GLAdsManager.buildEncryptedPayload(extra), timeout);
        }
        if (save && response != null) {
            writeFile(dir, saveName, response.getBytes(StandardCharsets.UTF_8));
        }
        try {
            JSONObject ad = new JSONObject(response);
            return ad.optString("html").length() > 0 || cachedId(ad, extra).length() > 0 ? ad : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** The ad's cache id when the request listed it as cached, else "". */
    static String cachedId(JSONObject ad, String request) {
        String id = ad.optString("id");
        return id.length() > 0 && request.contains('"' + id + '"') ? id : "";
    }
}
