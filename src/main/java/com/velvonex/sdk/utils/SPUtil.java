/*
 * The SDK's saved settings, in one SharedPreferences file of the application.
 */
package com.velvonex.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.velvonex.mvvm.base.AppManager;

public class SPUtil {

    /**
     * Looks up the preferences file again on every call through the application context held by
     * AppManager, so that context must be set before any get or put.
     */
    private static SharedPreferences sp() {
        return AppManager.getIns().getContext().getSharedPreferences("velvonex_sdk", Context.MODE_PRIVATE);
    }

    public static void putBoolean(String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so a get right after
        // a put already sees the new value.
        sp().edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        return sp().getBoolean(key, false);
    }

    public static void putLong(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    public static long getLong(String key) {
        return sp().getLong(key, 0);
    }

    public static void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static String getString(String key) {
        // A missing key reads as an empty string, not null, and the numeric and boolean getters
        // likewise fall back to 0 and false.
        return sp().getString(key, "");
    }

    public static void remove(String key) {
        sp().edit().remove(key).apply();
    }
}
