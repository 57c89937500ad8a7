package com.solsatra.glads;

/**
 * How an ad request ended. Apart from REQUESTING these are the not-display reasons that
 * FullscreenNotDisplayCallback names, since notifyFullScreenFinished hands the status on as one.
 */
final class AdStatus {
    static final int REQUESTING = 0;
    static final int NONE = 207956;
    static final int NO_FILL = 207944;
    static final int CANCELLED = 212346;
}
