/*
 * Small working replacement for the Android wrapper's context provider, which is outside code
 * that can't be had. It holds only the members that the project's code calls.
 */
package com.solsatra.android.wrapper;

import java.io.InputStream;

public final class AppContextProvider {
    private AppContextProvider() {
    }

    /** Opens a resource that is packed with the application's classes, or returns null. */
    public static InputStream getResourceAsStream(String name) {
        return AppContextProvider.class.getResourceAsStream(name);
    }
}
