package com.solsatra.glads;

/**
 * Handles a Back that scheduleBackSkip passed on: the ad gets the key as from the Back button.
 */
final class BackNavigationRunnable implements Runnable {
    @Override
    public void run() {
        GLAdFullScreen.handleBackKey();
    }
}
