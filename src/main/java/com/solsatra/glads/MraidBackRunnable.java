package com.solsatra.glads;

/**
 * Collapses the expanded MRAID banner, on Back or when the fullscreen ads are reset.
 */
final class MraidBackRunnable implements Runnable {
    @Override
    public void run() {
        MraidBannerAd.sendHideAndClose();
    }
}
