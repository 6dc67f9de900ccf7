/*
 * Thin wrappers over one private SharedPreferences file named "aiolos", looked up again through
 * the Context on every call. Writes use apply: the value is visible to reads in this process at
 * once, but reaches disk later, so a process killed right after may lose it. The numbered variants
 * add nothing but a second name.
 */
package com.jalnoren.aiolos.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences. getLong2, getBoolean2 and getString3 are the same reads as
 * getLong, getBoolean and getString under the names some callers use.
 */
public class PrefsHelper {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("aiolos", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static String getString3(Context context, String key, String defValue) {
        return getString(context, key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // A null value makes SharedPreferences remove the key, so a later getString returns
        // defValue.
        prefs(context).edit().putString(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        // Throws ClassCastException if the key holds a value of another type; the same holds for
        // the other reads.
        return prefs(context).getLong(key, defValue);
    }

    public static long getLong2(Context context, String key, long defValue) {
        return getLong(context, key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static boolean getBoolean2(Context context, String key, boolean defValue) {
        return getBoolean(context, key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
