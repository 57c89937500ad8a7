/*
 * Background task that marks permissions as requested on Start, requests SMS permission, and calls
 * onPermissionsGranted only if AppContextProvider.hasSmsPermission is then set; otherwise it only
 * logs.
 */
package com.solsatra.android.GloftMC4M;

import com.solsatra.android.wrapper.AppContextProvider;

final class SmsPermissionTask implements Runnable {
    SmsPermissionTask() {
    }

    @Override
    public final void run() {
        Start.permissionRequested = true;
        AppContextProvider.requestPermission("android.permission.SEND_SMS", Start.instance);
        if (AppContextProvider.hasSmsPermission) {
            AppUtils.log("Have permission SMS");
            Start.instance.onPermissionsGranted();
            return;
        }
        AppUtils.log(" Dont Have permission SMS");
    }
}
