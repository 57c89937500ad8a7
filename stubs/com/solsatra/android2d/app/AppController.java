/*
 * Stand-in for the wrapper's application control: close ends the game activity.
 */
package com.solsatra.android2d.app;

import android.app.Activity;

import com.solsatra.android.wrapper.AppContextProvider;

public final class AppController {
    private AppController() {
    }

    public static void close() {
        Activity game = AppContextProvider.getActivity();
        if (game != null) {
            game.runOnUiThread(game::finish);
        }
    }
}
