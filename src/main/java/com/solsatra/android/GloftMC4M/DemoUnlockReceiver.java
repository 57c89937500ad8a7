package com.solsatra.android.GloftMC4M;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the re-trial alarm that DemoUnlock.scheduleDemoAlarm sets once the trials are used up,
 * and gives back one trial.
 */
public class DemoUnlockReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppUtils.setContext(context);
        if (DemoUnlock.getDemoCount() == 0) {
            AppUtils.savePreference("PREFERENCES_DEMO_ATTEMPTS", Integer.valueOf(1));
        }
    }
}
