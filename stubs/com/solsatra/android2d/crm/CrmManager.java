/*
 * Stand-in for the CRM façade over the game's CRM manager (AdManager) and its feed (ConfigFeed):
 * an event is available when CRM would answer it with that ad type, among others; the share quota
 * and ads mode are the feed's "share_quota" and "ads_mode" (0 without a feed).
 */
package com.solsatra.android2d.crm;

import com.solsatra.android.GloftMC4M.AdManager;
import com.solsatra.android.GloftMC4M.ConfigFeed;
import com.solsatra.android.GloftMC4M.DemoUnlock;
import com.solsatra.android.GloftMC4M.JsonObject;
import com.solsatra.android.GloftMC4M.JsonParams;

public final class CrmManager {
    private static final CrmManager INSTANCE = new CrmManager();

    private CrmManager() {
    }

    public static CrmManager getInstance() {
        return INSTANCE;
    }

    public static boolean isEventAvailable(String event, JsonParams params, int type) {
        JsonObject p = new JsonObject(params.toString());
        if (AdManager.isActive() && p.has("section")) {
            for (int offered : AdManager.decide(event, p.getString("section"))) {
                if (offered == type) {
                    return true;
                }
            }
        }
        return false;
    }

    public static int getShareQuota() {
        return ConfigFeed.getInstance().feedValue("share_quota");
    }

    public static int getAdsMode() {
        return ConfigFeed.getInstance().feedValue("ads_mode");
    }

    /**
     * A game session starts: in the demo, a demo play (its timer, one trial); the stand-in's CRM
     * keeps no sessions.
     */
    public static void onGameStart() {
        DemoUnlock.startDemoTimerIfNotUnlocked();
    }
}
