/*
 * Stand-in for the wrapper's session state: 0 while the game is in front, 1 while the IGP screens
 * cover it.
 */
package com.solsatra.android2d.session;

import com.solsatra.android2d.igp.IGP;

public final class AppSession {
    private AppSession() {
    }

    public static int getState() {
        return IGP.getInstance() == null ? 0 : 1;
    }
}
