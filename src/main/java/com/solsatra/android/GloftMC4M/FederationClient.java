/*
 * Stand-in for the Federation service's gamer-profile client. Its requests go through
 * OnlineService; the game hands every answer back through onResponse, which keeps the profile.
 * Request kinds (sendRequest's first value): 1 reads the profile with its restrictions, 5 writes
 * the fields of a JsonObject into it.
 */
package com.solsatra.android.GloftMC4M;

public final class FederationClient {
    private static FederationClient instance;
    /** -1 nothing read yet, 2 reading, 0 read and not restricted, 1 read and restricted. */
    private static int restrictionsState = -1;
    private static int lastError;

    public boolean initialized;
    public String clientId;
    public final Object restrictionsKey = "restrictions";
    private JsonObject profile = new JsonObject();

    public static synchronized FederationClient getInstance() {
        if (instance == null) {
            instance = new FederationClient();
        }
        return instance;
    }

    public static int getRestrictionsState() {
        return restrictionsState;
    }

    public static int getLastError() {
        return lastError;
    }

    /** Opens the profile of this client; the stand-in keeps it in the clear, so the key goes unused. */
    public void initialize(Object clientId, String key) {
        this.clientId = clientId != null ? clientId.toString() : null;
        initialized = true;
    }

    public void sendRequest(Object[] args) {
        int kind = ((Integer) args[0]).intValue();
        if (kind == 1) {
            restrictionsState = 2;
            OnlineService.send("seshatGetProfile", FederationCodes.seshatGetProfile, "profile",
                    "key", restrictionsKey.toString(), "client", clientId,
                    "user", FederationSettings.clientName, "device", FederationSettings.deviceId);
        } else if (kind == 5) {
            OnlineService.send("seshatSetProfile", FederationCodes.seshatSetProfile, "profile",
                    "profile", args[1].toString(), "client", clientId,
                    "user", FederationSettings.clientName, "device", FederationSettings.deviceId);
        }
    }

    /** Copies the profile's object under key into out: 0, or -27 when the profile has no such field. */
    public synchronized int fillResult(Object key, JsonObject out) {
        if (!profile.has(key.toString())) {
            return -27;
        }
        JsonObject field = (JsonObject) profile.get(key.toString());
        for (java.util.Iterator<String> it = field.json.keys(); it.hasNext(); ) {
            String name = it.next();
            out.put(name, field.get(name));
        }
        return 0;
    }

    /** Takes a Federation answer: a profile that was read or written replaces the kept one. */
    public synchronized void onResponse(int requestCode, String result, String tag, int responseCode, Exception e) {
        if (requestCode != FederationCodes.seshatGetProfile && requestCode != FederationCodes.seshatSetProfile) {
            return;
        }
        int error = responseCode == 200 ? 0 : responseCode;
        if (responseCode == 200) {
            try {
                profile = new JsonObject(result);
            } catch (IllegalArgumentException ex) {
                error = -24;
            }
        }
        if (requestCode == FederationCodes.seshatGetProfile) {
            lastError = error;
            JsonObject restrictions = new JsonObject();
            boolean restricted = fillResult(restrictionsKey, restrictions) == 0 && restrictions.has("banned_from")
                    && ((JsonObject) restrictions.get("banned_from")).has("game");
            restrictionsState = error != 0 ? -1 : restricted ? 1 : 0;
        }
    }
}
