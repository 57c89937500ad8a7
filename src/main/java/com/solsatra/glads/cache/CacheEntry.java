/*
 * Tracks one server ad page through page download, asset download and refresh, with the state
 * field holding the step it is on. startDownload fetches the page JSON, parseResponse takes the
 * html, refresh rules and asset urls from it, startAssetDownloads starts one download per asset,
 * and updateAssetDownloads stores the assets once every download has finished. fail ends any step
 * as INVALID and reports an event. isStale compares the entry with the server's id-to-version map,
 * and needsUpdate applies the refresh rules, to decide when a new fetch is due.
 */
package com.solsatra.glads.cache;

import com.solsatra.glads.AdType;
import com.solsatra.glads.GLAdsManager;

import java.io.File;
import java.net.URL;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One cached ad page: <dir>/<id>/index.html, its assets beside it and the __info file. The page
 * comes from baseUrl + "?ad=banner|fullscreen&op=get_cache&id=<id>&version=<version>" as JSON:
 * {"html": page, "refresh_time": seconds, "refresh_impressions": count, "assets": [urls]}.
 */
final class CacheEntry {
    String dir;
    String id;
    int state = EntryState.NEW;
    /**
     * Milliseconds, from parseResponse's seconds times 1000; 0 turns the timed refresh off.
     */
    long refreshTime;
    int refreshImpressions;
    long lastUpdate;
    int impressionCount;
    int retryCount;
    Download download;
    /**
     * The page html string once parseResponse has succeeded.
     */
    Object pageData;
    /**
     * requestedVersion is the version the download asks for; availableVersion is the newest one
     * the server listed, which runs ahead of it while OUTDATED.
     */
    Object requestedVersion;
    Object availableVersion;
    private int adType;
    private String baseUrl;
    private int timeoutSeconds;
    /**
     * Absolute urls, in the same order as assetDownloads, so index i pairs a url with its
     * download.
     */
    private Vector<String> assetUrls = new Vector<String>();
    private Vector<Download> assetDownloads;

    CacheEntry(int adType, String dir, String id, String version, AdCacheIO storage, String baseUrl, int timeoutSeconds) {
        this.adType = adType;
        this.dir = dir;
        this.id = id;
        this.requestedVersion = version;
        this.availableVersion = version;
        this.baseUrl = baseUrl;
        this.timeoutSeconds = timeoutSeconds;
    }

    /**
     * True when the server no longer lists the page. A listed new version is fetched at once, or,
     * while the page is offered (REPORTED), once it is free again.
     */
    boolean isStale(Map ids) {
        // ids maps page id to version; an id missing from the map means the page is gone.
        Object version = ids.get(id);
        if (version == null) {
            return true;
        }
        // A version change seen during a download is ignored here and picked up by a later call,
        // since requestedVersion is left as it was. Example: requested "3", listed "4", READY
        // gives requested "4" and NEW; while REPORTED, requested stays "3", available becomes "4",
        // and the state turns OUTDATED.
        if (!version.equals(requestedVersion) && !isDownloading()) {
            availableVersion = version;
            if (state == EntryState.REPORTED || state == EntryState.OUTDATED) {
                state = EntryState.OUTDATED;
            } else {
                requestedVersion = version;
                state = EntryState.NEW;
            }
        }
        return false;
    }

    boolean isCached() {
        // Only index.html is checked; assets are not.
        return new File(dir + '/' + id + "/index.html").exists();
    }

    boolean isDownloading() {
        return state == EntryState.DOWNLOADING || state == EntryState.ASSETS;
    }

    /** A ready page is fetched again once its refresh time or impression count is reached. */
    boolean needsUpdate() {
        if (state != EntryState.READY) {
            return false;
        }
        // Example: refreshTime 60000, lastUpdate 1000, now 61000 is due; or refreshImpressions 5
        // with impressionCount 5 is due. A zero in either field disables that rule.
        return (refreshTime > 0 && AdCacheIO.currentTime() - lastUpdate >= refreshTime)
                || (refreshImpressions > 0 && impressionCount >= refreshImpressions);
    }

    void queueDownload() {
        // A fresh download starts with its retry count at zero.
        retryCount = 0;
        startDownload();
    }

    void startDownload() {
        state = EntryState.DOWNLOADING;
        // Example: banner id "7" at version "2" asks for baseUrl +
        // "?ad=banner&op=get_cache&id=7&version=2".
        String url = baseUrl + "?ad=" + (adType == AdType.BANNER ? "banner" : "fullscreen") + "&op=get_cache&id=" + id + "&version=" + requestedVersion;
        download = new Download(url, GLAdsManager.buildOfflinePayload(), timeoutSeconds);
        download.start();
    }

    void fail(int eventId) {
        // The downloads are dropped so that no later step uses their data.
        state = EntryState.INVALID;
        download = null;
        assetDownloads = null;
        AdCache.reportEvent(adType, eventId, 0);
    }

    boolean parseResponse(String response) {
        try {
            JSONObject page = new JSONObject(response);
            // A missing "html" throws, so parsing fails; a missing refresh_time or
            // refresh_impressions reads as 0. Example: refresh_time 30 becomes 30000 ms.
            pageData = page.getString("html");
            refreshTime = page.optLong("refresh_time") * 1000;
            refreshImpressions = page.optInt("refresh_impressions");
            // Cleared so that a page fetched again does not keep the asset list of the previous
            // version.
            assetUrls.clear();
            JSONArray assets = page.optJSONArray("assets");
            for (int i = 0; assets != null && i < assets.length(); i++) {
                // Relative asset paths resolve against baseUrl; one malformed url fails the whole
                // parse.
                assetUrls.add(new URL(new URL(baseUrl), assets.getString(i)).toString());
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    void onPageStored() {
        // A stored page starts a new refresh period: the time is taken now and the impression
        // count goes back to 0.
        lastUpdate = AdCacheIO.currentTime();
        impressionCount = 0;
        saveInfo();
    }

    void startAssetDownloads() {
        assetDownloads = new Vector<Download>();
        for (String url : assetUrls) {
            Download asset = new Download(url, "", timeoutSeconds);
            asset.start();
            assetDownloads.add(asset);
        }
        // A page without assets is READY at once.
        state = assetDownloads.isEmpty() ? EntryState.READY : EntryState.ASSETS;
    }

    /** Once every asset is in, they are stored beside the page by file name. */
    void updateAssetDownloads() {
        // The downloads are checked in order, so a failure behind a pending download waits until
        // that download ends.
        for (Download asset : assetDownloads) {
            if (asset.isPending()) {
                return;
            }
            if (asset.isFailed()) {
                fail(223082);
                return;
            }
        }
        for (int i = 0; i < assetDownloads.size(); i++) {
            // Only the last path segment is used, without any query, so ".../img/a.png?v=2" is
            // stored as "a.png", and two assets with the same name overwrite each other.
            String name = new File(pathOf(assetUrls.get(i))).getName();
            AdCacheIO.writeFile(assetDownloads.get(i).responseData, dir + '/' + id + '/' + name);
        }
        assetDownloads = null;
        state = EntryState.READY;
    }

    private static String pathOf(String url) {
        try {
            return new URL(url).getPath();
        } catch (Exception e) {
            // An unparseable url is used whole.
            return url;
        }
    }

    /** __info holds "refreshTime refreshImpressions lastUpdate impressionCount". */
    void saveInfo() {
        // Space-separated, e.g. "30000 5 1000 0".
        AdCacheIO.writeFile(refreshTime + " " + refreshImpressions + " " + lastUpdate + " " + impressionCount, dir + '/' + id + "/__info");
    }
}
