/*
 * Plain stand-in for the game-telemetry (GLOT) client; the service isn't rebuilt. It keeps, sends
 * and draws nothing.
 */
package com.solsatra.android2d.igp;

public final class IgpClient {
    private IgpClient() {
    }

    /** Starts the client for a client id, the game's IGP code and the player's credential. */
    public static IgpClient create(String clientId, String igpCode, String credential, Object extra) {
        return new IgpClient();
    }

    public static void sendEvent(int appId, String[] values) {
    }

    /** The client draws no overlay of its own. */
    public static void draw() {
    }

    public static void onPause() {
    }

    public static void onResume() {
    }

    public static void release() {
    }
}
