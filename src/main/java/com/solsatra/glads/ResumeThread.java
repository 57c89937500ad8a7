package com.solsatra.glads;

import android.app.KeyguardManager;

/**
 * Waits until the lock screen is gone, then goes on with the fullscreen ad's page and video.
 */
final class ResumeThread extends Thread {
    @Override
    public void run() {
        KeyguardManager keyguard = (KeyguardManager) GLAdsManager.getAdContainer().getContext().getSystemService("keyguard");
        while (keyguard != null && keyguard.isKeyguardLocked()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
        GLAdsManager.getAdContainer().post(new Runnable() {
            public void run() {
                if (GLAdFullScreen.webView != null) {
                    GLAdFullScreen.webView.onResume();
                }
                VASTFullScreen.resume();
            }
        });
    }
}
