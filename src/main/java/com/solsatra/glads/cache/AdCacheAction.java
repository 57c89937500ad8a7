/*
 * Operation that update runs on the cache it was enqueued with.
 */
package com.solsatra.glads.cache;

public interface AdCacheAction {

    void apply(AdCache cache);
}
