/*
 * Operation that update runs with the cache and an entry id.
 */
package com.solsatra.glads.cache;

public interface RemoveAction {

    void applyWithId(AdCache cache, String id);
}
