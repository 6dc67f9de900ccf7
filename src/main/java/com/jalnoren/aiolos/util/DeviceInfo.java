/*
 * Reads the device's IMEI, Wi-Fi MAC address and Android id from system services, turning any null
 * or failed read into "". The IMEI and MAC are cached in static fields after the first call, so a
 * permission granted later is not seen until the process restarts. The Android id is read again on
 * every call, and getDeviceKey simply returns it.
 */
package com.jalnoren.aiolos.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * The device's own identifiers, each "" when the system does not give it.
 */
public class DeviceInfo {

    private static String imei;
    private static String mac;

    /** The IMEI, read once and only with the phone-state permission. */
    public static String getImeiCached(Context context) {
        if (imei == null) {
            // Storing "" before the read marks the lookup as done, so a denied permission or an
            // exception leaves "" cached and the read is never retried.
            imei = "";
            if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                try {
                    String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                    imei = id == null ? "" : id;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return imei;
    }

    /** The Wi-Fi MAC address, read once. */
    public static String getMacCached(Context context) {
        if (mac == null) {
            // As with the IMEI, "" is stored first, so a failure is cached as well.
            mac = "";
            try {
                WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                String address = wifi.getConnectionInfo().getMacAddress();
                mac = address == null ? "" : address;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mac;
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The system's device key: the Android id. */
    public static String getDeviceKey(Context context) {
        return getAndroidId(context);
    }
}
