/*
 * Runs profile initialization and then profile list loading, on the thread setLanguageForWrapper
 * starts.
 */
package com.solsatra.android.GloftMC4M;

final class ProfileInitTask implements Runnable {
    ProfileInitTask() {
    }

    @Override
    public final void run() {
        AppUtils.log(" initprofile in setLanguageForWrapper ");
        DemoState.initProfile();
        DemoState.loadProfileList();
    }
}
