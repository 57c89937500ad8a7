/*
 * Stand-in for the wrapper's online-services switch: on when the Federation stand-in has its
 * loopback server (system property "federation.url").
 */
package com.solsatra.android2d.services;

import com.solsatra.android.GloftMC4M.FederationSettings;

public final class Services {
    private Services() {
    }

    public static boolean isEnabled() {
        return FederationSettings.isOnlineEnabled();
    }
}
