package com.solsatra.glads.cache;

/**
 * FETCHING polls the cache-ids request; STOPPED processes the entries.
 */
enum CacheState {
    IDLE,       // disabled, no fetch is started
    FETCHING,   // requesting the cache ids from the server
    STOPPED     // fetch finished; cached entries are processed
}
