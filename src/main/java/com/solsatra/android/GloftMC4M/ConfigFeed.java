/*
 * Stand-in for the CRM configuration feed. sendRequest asks the loopback server (through
 * OnlineService) for the feed; the game stores each answer tagged "hestia..." in the last* fields,
 * and update (run by AdManager.update every frame) reads it. Statuses for the game: 0 when the feed
 * arrived, 1 when the player profile has been sent after it (setProfileState(2)).
 */
package com.solsatra.android.GloftMC4M;

public final class ConfigFeed {
    private static ConfigFeed instance;

    public String clientId;
    public boolean hasNewStatus;
    public int lastStatus = -1;
    /** True while a feed is loaded. */
    public boolean status;
    public int lastRequestId;
    public String lastResult;
    public String lastTag;
    public int lastResponseCode;
    public Exception lastException;

    private String readResult;
    private JsonObject feed;
    private int profileState;
    private boolean profileReported;

    public static synchronized ConfigFeed getInstance() {
        if (instance == null) {
            instance = new ConfigFeed();
        }
        return instance;
    }

    /** 0 when the last feed answer was read, -18 while none came, else its HTTP status or -24. */
    public static int getLastError() {
        ConfigFeed f = getInstance();
        if (f.lastResult == null && f.lastResponseCode == 0) {
            return -18;
        }
        if (f.lastResponseCode != 200) {
            return f.lastResponseCode;
        }
        return f.feed != null ? 0 : -24;
    }

    /** Asks for a feed: {kind, path, language}. */
    public void sendRequest(Object[] args) {
        OnlineService.send("hestiaGetClientConfig", FederationCodes.hestiaGetClientConfig, "hestiaGetClientConfig",
                "client", clientId, "path", String.valueOf(args[1]), "lang", String.valueOf(args[2]));
    }

    public void setProfileState(int state) {
        profileState = state;
    }

    /** Reads a newly stored answer, or reports the profile; each once the game took the last status. */
    void update() {
        if (hasNewStatus) {
            return;
        }
        String result = lastResult;
        if (result != readResult) {
            readResult = result;
            feed = null;
            if (lastResponseCode == 200) {
                try {
                    feed = new JsonObject(result);
                } catch (IllegalArgumentException e) {
                }
            }
            status = feed != null;
            lastStatus = 0;
            hasNewStatus = true;
        } else if (profileState == 2 && !profileReported) {
            profileReported = true;
            lastStatus = 1;
            hasNewStatus = true;
        }
    }

    /** The ad types that the loaded feed's "pointcuts" list for a section ("18,17"), or null. */
    public String pointcut(String section) {
        JsonObject f = feed;
        if (f == null || !f.has("pointcuts")) {
            return null;
        }
        JsonObject pointcuts = (JsonObject) f.get("pointcuts");
        return pointcuts.has(section) ? pointcuts.getString(section) : null;
    }

    /** A whole-number value of the loaded feed, or 0. */
    public int feedValue(String key) {
        JsonObject f = feed;
        return f != null && f.has(key) ? f.getInt(key) : 0;
    }
}
