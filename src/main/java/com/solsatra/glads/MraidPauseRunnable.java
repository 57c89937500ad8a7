package com.solsatra.glads;

/**
 * Hides the MRAID banner while the game is paused.
 */
final class MraidPauseRunnable implements Runnable {
    @Override
    public void run() {
        MraidBannerAd.hideView();
    }
}
