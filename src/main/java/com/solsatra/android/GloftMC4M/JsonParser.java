/*
 * A JSON reader over org.json: parse a text, then read its values as text. A value that is itself
 * an object or array comes back as its JSON text, so that it can be parsed in turn.
 */
package com.solsatra.android.GloftMC4M;

public final class JsonParser {
    private JsonObject parsed;

    public void parse(String text) {
        parsed = new JsonObject(text);
    }

    public String getString(String key) {
        return parsed.getString(key);
    }
}
