/*
 * Background task that marks the request on Start, asks for SMS and phone-state permissions
 * together, and calls onPermissionsGranted only when both AppContextProvider flags are then set,
 * which the caller may have preset.
 */
package com.solsatra.android.GloftMC4M;

import com.solsatra.android.wrapper.AppContextProvider;

final class SmsPhonePermissionTask implements Runnable {
    SmsPhonePermissionTask() {
    }

    @Override
    public final void run() {
        Start.permissionRequested = true;
        AppContextProvider.requestPermissions(new String[]{"android.permission.SEND_SMS", "android.permission.READ_PHONE_STATE"}, Start.instance);
        if (AppContextProvider.hasSmsPermission && AppContextProvider.hasPhonePermission) {
            AppUtils.log("Have permission SMS");
            AppUtils.log("Have permission Phone");
            Start.instance.onPermissionsGranted();
            return;
        }
        AppUtils.log(" Dont have enough permission to send sms");
    }
}
