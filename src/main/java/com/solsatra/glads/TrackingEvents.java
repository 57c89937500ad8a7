package com.solsatra.glads;

/**
 * The tracking events this client sends, listed to the server as server_tracking_events.
 */
final class TrackingEvents {
    static final int[] EVENT_IDS = { 165062, 165063, 165064, 165065, 209296, 209318, 219666, 219672, 222353, 226049 };
}
