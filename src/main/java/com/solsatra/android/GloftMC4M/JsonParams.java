/*
 * Parameters of a CRM event, kept as a JSON object.
 */
package com.solsatra.android.GloftMC4M;

public final class JsonParams {
    private final JsonObject params = new JsonObject();

    public void put(String key, String value) {
        params.put(key, value);
    }

    @Override
    public String toString() {
        return params.toString();
    }
}
