package com.solsatra.glads;

/**
 * The ad types that have a page cache.
 */
public final class AdType {
    public static final int BANNER = 1;
    public static final int FULLSCREEN = 2;
}
