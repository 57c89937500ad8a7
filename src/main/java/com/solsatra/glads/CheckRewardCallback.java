/*
 * Logs the reward-check data and passes the same string to AdsLoader.onCheckReward.
 */
package com.solsatra.glads;

import com.solsatra.android.GloftMC4M.AdsLoader;

public class CheckRewardCallback {
    public void onCheckReward(String data) {
        AdsLoader.log("SetCheckRewardCallback onCheckReward:" + data);
        AdsLoader.onCheckReward(data);
    }
}
