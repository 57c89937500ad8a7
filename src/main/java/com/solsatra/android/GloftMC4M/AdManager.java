/*
 * Stand-in for the CRM manager. It is active once the configuration feed (ConfigFeed) is loaded;
 * a pointcut then decides from the event it is sent: entering a section shows an ad at that
 * section, an incentivized video (19) where the section names a video, an interstitial (18)
 * elsewhere. The decision reaches the game through OnlineListener.onCrmCallback.
 */
package com.solsatra.android.GloftMC4M;

public final class AdManager {
    private static AdManager instance;

    /** Per section, how many times its pointcut fired. */
    public JsonObject currentState = new JsonObject();
    private String savedState;
    private boolean paused;

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public static boolean isActive() {
        return ConfigFeed.getInstance().status;
    }

    /** The ad type that CRM offers for an event at a section: 19, 18, or -1 for none. */
    public static int decide(String event, String section) {
        if (!"enter_section".equals(event) || section == null) {
            return -1;
        }
        return section.indexOf("video") != -1 ? 19 : 18;
    }

    public int triggerPointcut(String event, JsonObject params) {
        if (!isActive() || paused) {
            return -47;
        }
        if (!params.has("section")) {
            return -41;
        }
        String section = params.getString("section");
        int type = decide(event, section);
        if (type < 0) {
            return -40;
        }
        currentState.put(section, currentState.has(section) ? currentState.getInt(section) + 1 : 1);
        JsonObject response = new JsonObject();
        response.put(AdKeys.AD_TYPE, Integer.valueOf(type));
        response.put(AdKeys.ADS_LOCATION, AdKeys.LOCATION_FEED + " == " + section);
        OnlineListener l = OnlineService.listener();
        if (l != null) {
            l.onCrmCallback(true, response);
        }
        return 0;
    }

    public void update(int elapsedMs) {
        ConfigFeed.getInstance().update();
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        if (savedState != null) {
            currentState = new JsonObject(savedState);
        }
    }

    /** Keeps a copy of the state, which resume brings back. */
    public void saveState(Object state) {
        savedState = state.toString();
    }
}
