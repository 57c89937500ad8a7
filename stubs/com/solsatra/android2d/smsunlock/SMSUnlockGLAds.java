/*
 * Stand-in for the wrapper's SMS-unlock ads switch: the game is a demo while the runtime's demo
 * flag is set.
 */
package com.solsatra.android2d.smsunlock;

public final class SMSUnlockGLAds {
    private SMSUnlockGLAds() {
    }

    public static boolean isDemoGame() {
        return javax.microedition.midlet.d.brQ;
    }
}
