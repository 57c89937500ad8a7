/*
 * Holds the two page caches as static state behind synchronized methods, so enabling, replacing
 * and querying a cache don't interleave. setBaseUrl builds both caches and, on its first call, a
 * daemon worker that calls update on each of them about every 100 ms unless paused. Before
 * setBaseUrl the enable flags are only stored and tasks get "[]".
 */
package com.solsatra.glads.cache;

import com.solsatra.glads.AdType;

/**
 * Owns the banner and the fullscreen page caches and polls them on a worker thread. Ad requests
 * go through it to learn which pages are cached; with caching off they learn "[]".
 */
public final class CacheManager {
    static AdCache bannerCache;
    static AdCache fullScreenCache;
    private static boolean bannerEnabled;
    private static boolean fullScreenEnabled;
    /**
     * Volatile because the worker reads it outside the lock; a pause only skips updates, and the
     * thread keeps looping.
     */
    private static volatile boolean paused;
    private static Thread worker;

    /**
     * Before setBaseUrl there is no cache yet, so only the flag is kept, and setBaseUrl restarts
     * the cache later.
     */
    public static synchronized void enableBannerCaching() {
        bannerEnabled = true;
        if (bannerCache != null) {
            bannerCache.restart();
        }
    }

    public static synchronized void disableBannerCaching() {
        bannerEnabled = false;
        if (bannerCache != null) {
            bannerCache.clear();
        }
    }

    public static synchronized void enableFullScreenCaching() {
        fullScreenEnabled = true;
        if (fullScreenCache != null) {
            fullScreenCache.restart();
        }
    }

    public static synchronized void disableFullScreenCaching() {
        fullScreenEnabled = false;
        if (fullScreenCache != null) {
            fullScreenCache.clear();
        }
    }

    public static void pause() {
        paused = true;
    }

    public static void resume() {
        paused = false;
    }

    /** New caches for the server; the enabled ones start fetching their ids. */
    public static synchronized void setBaseUrl(String url) {
        // Each call replaces both caches; the worker reads the fields on every pass, so it moves
        // on to the new ones.
        bannerCache = new AdCache(AdType.BANNER, new AdCacheIO(), url);
        fullScreenCache = new AdCache(AdType.FULLSCREEN, new AdCacheIO(), url);
        if (bannerEnabled) {
            bannerCache.restart();
        }
        if (fullScreenEnabled) {
            fullScreenCache.restart();
        }
        // Only the first call starts a worker, and its loop never exits.
        if (worker == null) {
            worker = new Thread() {
                public void run() {
                    while (true) {
                        if (!paused) {
                            bannerCache.update();
                            fullScreenCache.update();
                        }
                        try {
                            // An interrupt is swallowed and the loop goes on.
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                        }
                    }
                }
            };
            worker.setDaemon(true);
            worker.start();
        }
    }

    /** The shown banner counts an impression; "" counts one for the whole banner cache. */
    public static synchronized void setActiveBanner(String id) {
        if (bannerEnabled && bannerCache != null) {
            bannerCache.removeEntry(id);
        }
    }

    /**
     * With caching off, or before setBaseUrl, the task gets an empty JSON array.
     */
    public static synchronized void runBannerTask(ResultSink task) {
        if (bannerEnabled && bannerCache != null) {
            bannerCache.reportCachedIds(task);
        } else {
            task.write("[]");
        }
    }

    public static synchronized void runFullScreenTask(ResultSink task) {
        if (fullScreenEnabled && fullScreenCache != null) {
            fullScreenCache.reportCachedIds(task);
        } else {
            task.write("[]");
        }
    }
}
