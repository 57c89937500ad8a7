package com.solsatra.glads;

import com.solsatra.glads.cache.CacheManager;

import org.json.JSONObject;

/**
 * Requests the banner for a location and shows it. The banner timer runs meanwhile; whichever of
 * the two ends first decides, so a late answer is dropped and a failed one falls back to the
 * offline banner.
 */
final class ShowBannerThread extends Thread {
    private String location;
    private String idList;

    ShowBannerThread(String location, String idList) {
        this.location = location;
        this.idList = idList;
    }

    @Override
    public void run() {
        GLAdsManager.trackRequestStart(182344);
        GLAdsManager.startBannerTimer(location, GLAdsManager.bannerTimeout);
        String extra = "&cached_ids=" + idList;
        JSONObject ad = AdUtils.requestAd(GLAdsManager.bannerQuery, location, extra, GLAdsManager.bannerTimeout, GLAdsManager.loadedBannerFile, GLAdsManager.saveBannerEnabled, "banner.txt");
        synchronized (GLAdsManager.class) {
            if (GLAdsManager.bannerTimerDone) {
                return;
            }
            if (ad == null) {
                GLAdsManager.markBannerTimerDone();
            }
        }
        if (ad == null) {
            GLAdsManager.showOfflineBanner(location);
            return;
        }
        GLAdsManager.trackLoadingStart(182344);
        Sprite.adName = ad.optString("name");
        Sprite.adInfo = ad.optString("info");
        Sprite.adSettings.set(ad.optJSONObject("programmatic"));
        String html = ad.optString("html");
        if (ad.optString("type").equals("mraid")) {
            MraidBannerAd.loadAd(html, GLAdsManager.getBaseUrl(), ad.optString("tag"), Sprite.adInfo, ad.optString("video_mapping"), false);
        } else {
            String id = AdUtils.cachedId(ad, extra);
            Sprite.load(html, id, ad.optString("tag"), id.length() > 0);
            if (id.length() > 0) {
                CacheManager.setActiveBanner(id);
            }
        }
    }
}
