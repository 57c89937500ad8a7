/*
 * Task that returns the cache to IDLE, dropping its fetch download and every in-memory entry.
 */
package com.solsatra.glads.cache;

final class ClearTask implements AdCacheAction {

    ClearTask(AdCache cache) {
    }

    @Override
    public final void apply(AdCache cache) {
        cache.state = CacheState.IDLE;
        cache.download = null;
        // Only the map is emptied; files and the saved index on disk are not touched here.
        cache.entries.clear();
    }
}
