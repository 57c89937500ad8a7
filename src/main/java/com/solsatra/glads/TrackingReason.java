package com.solsatra.glads;

/**
 * Why a fullscreen ad stopped showing, sent in the adFormat slot of event 165062.
 */
final class TrackingReason {
    static final int CLOSED = 1;
    static final int SKIPPED = 2;
    static final int PAUSED = 3;
}
