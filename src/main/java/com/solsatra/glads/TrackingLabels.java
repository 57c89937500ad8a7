package com.solsatra.glads;

/**
 * Label of an MRAID banner event sent after a user action; the load event sends 0.
 */
final class TrackingLabels {
    static final int DEFAULT = 1;
}
