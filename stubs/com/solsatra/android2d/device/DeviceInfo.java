/*
 * Stand-in for the wrapper's device information: known once the game activity runs; type 1 for a
 * tablet (smallest width of 600 dp or more), 0 for a phone.
 */
package com.solsatra.android2d.device;

import com.solsatra.android.wrapper.AppContextProvider;

public final class DeviceInfo {
    private DeviceInfo() {
    }

    public static boolean isSupported() {
        return AppContextProvider.getActivity() != null;
    }

    public static int getType() {
        return AppContextProvider.getActivity().getResources().getConfiguration().smallestScreenWidthDp >= 600 ? 1 : 0;
    }
}
