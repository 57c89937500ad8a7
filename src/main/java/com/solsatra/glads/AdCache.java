package com.solsatra.glads;

/**
 * Where the page cache (com.solsatra.glads.cache.AdCache) keeps its pages, below AdCacheIO's root.
 */
final class AdCache {
    static final String bannerDir = "glads/caches/banners";
    static final String fullScreenDir = "glads/caches/fullscreenads";
}
