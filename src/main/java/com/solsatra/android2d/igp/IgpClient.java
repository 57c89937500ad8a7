/*
 * Stand-in for the game-telemetry (GLOT) client; the service isn't rebuilt. It keeps the last 100
 * events it is sent in memory while running, and sends and draws nothing.
 */
package com.solsatra.android2d.igp;

import java.util.ArrayDeque;
import java.util.Arrays;

public final class IgpClient {
    private static IgpClient instance;
    private static boolean paused;

    private final String clientId;
    private final String igpCode;
    private final String credential;
    private final ArrayDeque<String> events = new ArrayDeque<>();

    private IgpClient(String clientId, String igpCode, String credential) {
        this.clientId = clientId;
        this.igpCode = igpCode;
        this.credential = credential;
    }

    /** Starts the client for a client id, the game's IGP code and the player's credential. */
    public static synchronized IgpClient create(String clientId, String igpCode, String credential, Object extra) {
        instance = new IgpClient(clientId, igpCode, credential);
        return instance;
    }

    public static synchronized void sendEvent(int appId, String[] values) {
        if (instance != null && !paused) {
            if (instance.events.size() == 100) {
                instance.events.removeFirst();
            }
            instance.events.addLast(appId + " " + instance.clientId + " " + instance.igpCode + " " + instance.credential
                    + " " + Arrays.toString(values));
        }
    }

    /** The client draws no overlay of its own. */
    public static void draw() {
    }

    public static void onPause() {
        paused = true;
    }

    public static void onResume() {
        paused = false;
    }

    public static synchronized void release() {
        instance = null;
    }
}
