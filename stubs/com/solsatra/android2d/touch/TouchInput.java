/*
 * Stand-in for the wrapper's tap detector: getTouchEvent answers 0 (no tap), 1 (a tap) or 2 (a
 * second tap within 300 ms) from the taps that onTap is told of.
 */
package com.solsatra.android2d.touch;

public final class TouchInput {
    private static int touchEvent;
    private static long lastTap = -1000L;

    private TouchInput() {
    }

    /** A tap on the screen at the given uptime in ms. */
    public static void onTap(long timeMs) {
        touchEvent = timeMs - lastTap <= 300L ? 2 : 1;
        lastTap = timeMs;
    }

    public static int getTouchEvent() {
        return touchEvent;
    }

    public static void resetTouchEvent() {
        touchEvent = 0;
    }
}
