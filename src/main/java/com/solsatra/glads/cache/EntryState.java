package com.solsatra.glads.cache;

/**
 * States of a cached page (1-based; EntryStateSwitch is indexed with state - 1).
 */
final class EntryState {
    /** Known from the cache ids, not downloaded yet. */
    static final int NEW = 1;
    /** The page is being downloaded. */
    static final int DOWNLOADING = 2;
    /** The page is stored, its assets are being downloaded. */
    static final int ASSETS = 3;
    /** Stored and ready to be offered. */
    static final int READY = 4;
    /** Offered to the server with an ad request. */
    static final int REPORTED = 5;
    /** Offered while the server has a newer version, which is fetched once the page is free. */
    static final int OUTDATED = 6;
    /** Failed or gone; dropped by the next removeEntry. */
    static final int INVALID = 7;
}
