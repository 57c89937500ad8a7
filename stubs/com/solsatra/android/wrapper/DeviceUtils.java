/*
 * Small working replacement for the Android wrapper's device helper, which is outside code that
 * can't be had. Only the members that the support page's URL builder calls are here.
 */
package com.solsatra.android.wrapper;

import com.solsatra.android.GloftMC4M.XteaCipher;

import java.net.NetworkInterface;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    /** The Wi-Fi MAC address as "aa:bb:..", or null when the device shows none. */
    public static String getMacAddress() {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan != null ? wlan.getHardwareAddress() : null;
            if (mac == null) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** Enciphers the text with the 16-byte key (XXTEA, the game's own cipher). */
    public static byte[] encrypt(String text, String key) {
        return XteaCipher.encrypt(text.getBytes(), key.getBytes());
    }

    /** The Android id, or "" when there is none. */
    public static String getDeviceId() {
        return AppContextProvider.getAndroidId();
    }
}
