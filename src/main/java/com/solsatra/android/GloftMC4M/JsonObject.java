/*
 * The online services' JSON object, over org.json. Errors (bad text, a missing key) are thrown
 * unchecked; the game catches them around each use.
 */
package com.solsatra.android.GloftMC4M;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonObject {
    /**
     * The wrapped org.json object. It is package-visible so that put can store a nested JsonObject
     * as its underlying JSONObject.
     */
    final JSONObject json;

    public JsonObject() {
        json = new JSONObject();
    }

    public JsonObject(String text) {
        try {
            json = new JSONObject(text);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Wraps without copying, so get and getArray hand out views of the same nested objects, and a
     * put through such a view changes the parent as well.
     */
    JsonObject(JSONObject json) {
        this.json = json;
    }

    public void put(String key, Object value) {
        try {
            // Unwrapping keeps the tree made only of org.json types, so toString writes a nested
            // JsonObject as an object.
            json.put(key, value instanceof JsonObject ? ((JsonObject) value).json : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public boolean has(String key) {
        return json.has(key);
    }

    /** The value under key; a nested object comes back as a JsonObject. */
    public Object get(String key) {
        try {
            Object value = json.get(key);
            // Only nested objects are wrapped; arrays and other values come back as org.json
            // returns them.
            return value instanceof JSONObject ? new JsonObject((JSONObject) value) : value;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getString(String key) {
        try {
            return json.getString(key);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public int getInt(Object key) {
        try {
            // Any key becomes text through String.valueOf, so the Integer 3 reads the key "3".
            return json.getInt(String.valueOf(key));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The objects of the array under key. */
    public JsonObject[] getArray(String key) {
        try {
            JSONArray array = json.getJSONArray(key);
            JsonObject[] out = new JsonObject[array.length()];
            for (int i = 0; i < out.length; i++) {
                // getJSONObject fails on an element that is not an object, so one number in the
                // array makes the whole call throw. An empty array gives an empty result.
                out[i] = new JsonObject(array.getJSONObject(i));
            }
            return out;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
