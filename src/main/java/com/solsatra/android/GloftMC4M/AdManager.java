/*
 * Stand-in for the CRM manager. It is active once the configuration feed (ConfigFeed) is loaded;
 * a pointcut then decides from the event it is sent: entering a section shows the ads that the
 * feed's pointcut for that section lists (17 banner, 18 interstitial, 19 incentivized video), or,
 * for a section it doesn't list, an incentivized video where the section names a video and an
 * interstitial elsewhere. Each decision reaches the game through OnlineListener.onCrmCallback.
 */
package com.solsatra.android.GloftMC4M;

public final class AdManager {
    private static AdManager instance;

    /** The CRM's state, which the game hands to saveState. */
    public JsonObject currentState = new JsonObject();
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

    /** The ad types that CRM offers, in order, for an event at a section; none for other events. */
    public static int[] decide(String event, String section) {
        if (!"enter_section".equals(event) || section == null) {
            return new int[0];
        }
        String listed = ConfigFeed.getInstance().pointcut(section);
        if (listed == null) {
            return new int[] {section.indexOf("video") != -1 ? 19 : 18};
        }
        String[] parts = listed.split(",");
        int[] types = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            types[i] = Integer.parseInt(parts[i].trim());
        }
        return types;
    }

    public int triggerPointcut(String event, JsonObject params) {
        if (!isActive() || paused) {
            return -47;
        }
        if (!params.has("section")) {
            return -41;
        }
        String section = params.getString("section");
        int[] types = decide(event, section);
        if (types.length == 0) {
            return -40;
        }
        for (int type : types) {
            JsonObject response = new JsonObject();
            response.put(AdKeys.AD_TYPE, Integer.valueOf(type));
            response.put(AdKeys.ADS_LOCATION, AdKeys.LOCATION_FEED + " == " + section);
            OnlineListener l = OnlineService.listener();
            if (l != null) {
                l.onCrmCallback(true, response);
            }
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
    }

    public void saveState(Object state) {
    }
}
