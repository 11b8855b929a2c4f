/*
 * Reads string values from the app's manifest meta-data through the application context.
 */
package com.velvonex.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.velvonex.mvvm.base.AppManager;

public class ApkInfo {

    /**
     * The application's meta-data string under key, or "" when it is missing or unreadable.
     */
    public static String getStringMetaData(String key) {
        try {
            Context context = AppManager.getIns().getContext();
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // getString returns null for a missing key or a non-string value, and either case
            // falls through to "".
            if (metaData != null && metaData.getString(key) != null) {
                return metaData.getString(key);
            }
        } catch (Exception e) {
            // Any failure, such as a package that can't be found, is logged and also answers "".
            Log.e("getStringMetaData error:" + e);
        }
        return "";
    }
}
