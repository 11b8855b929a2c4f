/*
 * Tells whether the application's current configuration is portrait; landscape, square or
 * undefined orientations all count as not portrait.
 */
package com.velvonex.sdk.utils.notchlib.utils;

import android.content.res.Configuration;

import com.velvonex.mvvm.base.AppManager;

public class ScreenUtil {

    public static boolean isPortrait() {
        return AppManager.getIns().getContext().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
    }
}
