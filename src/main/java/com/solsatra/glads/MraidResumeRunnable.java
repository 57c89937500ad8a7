package com.solsatra.glads;

/**
 * Shows the MRAID banner again when the game resumes.
 */
final class MraidResumeRunnable implements Runnable {
    @Override
    public void run() {
        MraidBannerAd.showView();
    }
}
