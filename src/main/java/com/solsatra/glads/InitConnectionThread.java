package com.solsatra.glads;

import org.json.JSONObject;

/**
 * Announces the client to the ad server, keeps the "ucd" value that the server answers with (it is
 * sent back with every later request), then loads the offline ads.
 */
final class InitConnectionThread extends Thread {
    @Override
    public void run() {
        String response = GLAdsManager.requestData(GLAdsManager.baseUrl + GLAdsManager.initQuery, GLAdsManager.buildEncryptedPayload(""), -1);
        try {
            GLAdsManager.ucd = new JSONObject(response).optString("ucd", GLAdsManager.ucd);
        } catch (Exception e) {
        }
        GLAdsManager.setInitialized(true);
        GLAdsManager.startBannerOfflineConnection();
        GLAdsManager.startFullScreenAdOfflineConnection();
    }
}
