package com.solsatra.glads;

import android.app.Activity;

/**
 * Finishes the close of a destroyed GLAdFullScreen off the main thread, since it waits for the ad
 * manager.
 */
final class DestroyThread extends Thread {
    DestroyThread(Activity activity) {
    }

    @Override
    public void run() {
        GLAdFullScreen.finishClose();
    }
}
