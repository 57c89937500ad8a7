package com.solsatra.glads;

import com.solsatra.glads.cache.ResultSink;

/**
 * Receives the ids of the cached fullscreen pages and starts the fullscreen request that
 * loadFullScreenInBackground asked for, unless that request was already taken.
 */
final class FullScreenLoadTask implements ResultSink {
    private String location;
    private boolean isVideo;

    FullScreenLoadTask(String location, boolean isVideo) {
        this.location = location;
        this.isVideo = isVideo;
    }

    @Override
    public void write(String idList) {
        int state;
        GLAdsManager.stateLock.lock();
        try {
            state = GLAdsManager.fullScreenLoadState;
            GLAdsManager.clearFullScreenLoadState(0);
        } finally {
            GLAdsManager.stateLock.unlock();
        }
        if (state != 0) {
            GLAdsManager.showFullScreenAd(location, isVideo, idList);
        }
    }
}
