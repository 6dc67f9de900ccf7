package com.jalnoren.aiolos.util;

/**
 * Holds the upload key the app gives to Aiolos.init; the SDK keeps no key of its own.
 */
public class KeyHolder {

    private static volatile String key;

    public static void setKey(String value) {
        key = value;
    }

    public static String getKey() {
        return key;
    }
}
