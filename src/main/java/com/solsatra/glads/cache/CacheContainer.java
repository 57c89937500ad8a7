package com.solsatra.glads.cache;

import android.view.ViewGroup;

/**
 * The ad container; the cache keeps its files in the storage of the container's context.
 */
public final class CacheContainer {
    static ViewGroup container;

    public static void setContainer(ViewGroup group) {
        container = group;
    }
}
