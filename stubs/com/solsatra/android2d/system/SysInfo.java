/*
 * Stand-in for the wrapper's system-dialog state. The stand-in opens no system dialogs of its own,
 * so the system is never busy.
 */
package com.solsatra.android2d.system;

public final class SysInfo {
    private SysInfo() {
    }

    public static boolean isBusy() {
        return false;
    }
}
