package com.solsatra.glads;

import com.solsatra.glads.cache.ResultSink;

/**
 * Receives the ids of the cached banner pages and starts the banner request that loadBanner asked
 * for, unless that request was already taken.
 */
final class BannerLoadTask implements ResultSink {
    private String location;

    BannerLoadTask(String location) {
        this.location = location;
    }

    @Override
    public void write(String idList) {
        int state;
        GLAdsManager.stateLock.lock();
        try {
            state = GLAdsManager.bannerLoadState;
            GLAdsManager.clearBannerLoadState(0);
        } finally {
            GLAdsManager.stateLock.unlock();
        }
        // State 2: the shown banner asked to close while this load was pending (requestBannerClose)
        // and was left open for it; it closes now and the new banner takes its place.
        if (state == 2) {
            GLAdsManager.closeBanner();
        }
        if (state != 0) {
            GLAdsManager.showBanner(location, idList);
        }
    }
}
