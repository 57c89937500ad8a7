/*
 * Where the support page lives: the loopback server's support page (system property
 * "federation.url"). Its "SUPPORT" marker becomes "BANNED" for the ban notice. Null offline.
 */
package com.solsatra.android.GloftMC4M;

public final class ServerConfig {
    private ServerConfig() {
    }

    public static String getSupportUrl() {
        String server = OnlineService.serverUrl();
        return server != null ? server + "/support?ctg=SUPPORT" : null;
    }
}
