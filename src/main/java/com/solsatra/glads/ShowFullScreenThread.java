package com.solsatra.glads;

import org.json.JSONObject;

/**
 * Requests the fullscreen ad (a rewarded video when isVideo is set) for a location and shows it,
 * racing the fullscreen timer the way ShowBannerThread races the banner timer.
 */
final class ShowFullScreenThread extends Thread {
    private String location;
    private String idList;
    private boolean isVideo;

    ShowFullScreenThread(String location, String idList, boolean isVideo) {
        this.location = location;
        this.idList = idList;
        this.isVideo = isVideo;
    }

    @Override
    public void run() {
        int kind = isVideo ? 182346 : 182345;
        GLAdsManager.trackRequestStart(kind);
        GLAdsManager.startFullScreenTimer(location, GLAdsManager.interstitialTimeout, isVideo);
        String extra = "&cached_ids=" + idList + (isVideo ? "&incentivized=1" : "");
        JSONObject ad = AdUtils.requestAd(GLAdsManager.fullScreenNotifyQuery, location, extra, GLAdsManager.interstitialTimeout, GLAdsManager.loadedFullScreenFile, GLAdsManager.saveFullScreenEnabled, "fullscreen.txt");
        synchronized (GLAdsManager.class) {
            if (GLAdsManager.fullScreenTimerDone) {
                return;
            }
            if (ad == null) {
                GLAdsManager.setFullScreenTimerDone(true);
            }
        }
        if (ad == null) {
            FullScreenTimerTask.fallBack(location, isVideo);
            return;
        }
        // A close that comes meanwhile waits until the ad has been handed over.
        GLAdsManager.operationPending = true;
        try {
            GLAdsManager.trackLoadingStart(kind);
            GLAdFullScreen.adName = ad.optString("name");
            GLAdFullScreen.adTag = ad.optString("tag");
            GLAdFullScreen.adInfo = ad.optString("info");
            GLAdFullScreen.baseUrl = GLAdsManager.getBaseUrl();
            GLAdFullScreen.adSettings.set(ad.optJSONObject("programmatic"));
            JSONObject tracking = ad.optJSONObject("tracking");
            if (tracking != null) {
                GLAdFullScreen.reportAdLoaded(tracking.toString());
            }
            String html = ad.optString("html");
            String type = ad.optString("type");
            if (type.equals("mraid")) {
                MRAIDFullScreen.show(html);
            } else {
                String id = AdUtils.cachedId(ad, extra);
                // GLAdFullScreen tells the inline page from a cached one by the "" literal.
                GLAdFullScreen.show(html, location, ad.optBoolean("landscape", true), id.length() > 0 ? id : "", type, ad.optString("viewability"), ad.optBoolean("video"));
            }
        } finally {
            GLAdsManager.operationPending = false;
        }
    }
}
