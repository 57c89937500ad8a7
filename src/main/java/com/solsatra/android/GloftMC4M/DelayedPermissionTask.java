/*
 * Background task that waits one second, requests SMS and phone-state permissions for
 * Start.instance, and reopens ActivityNavigator.lastActivity only if both AppContextProvider flags
 * are then set; otherwise it only logs.
 */
package com.solsatra.android.GloftMC4M;

import com.solsatra.android.wrapper.AppContextProvider;

final class DelayedPermissionTask implements Runnable {
    DelayedPermissionTask() {
    }

    @Override
    public final void run() {
        // An interrupted sleep is ignored and the request still runs.
        try {
            Thread.sleep(1000);
        } catch (Exception e) {
        }
        AppContextProvider.requestPermissions(new String[]{"android.permission.SEND_SMS", "android.permission.READ_PHONE_STATE"}, Start.instance);
        if (AppContextProvider.hasSmsPermission && AppContextProvider.hasPhonePermission) {
            AppUtils.log("Have permission SMS");
            AppUtils.log("Have permission Phone");
            ActivityNavigator.openScreen(ActivityNavigator.lastActivity);
            return;
        }
        AppUtils.log(" Dont have enough permission to send sms");
    }
}
