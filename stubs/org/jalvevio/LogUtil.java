/*
 * Stand-in for the game framework's logger.
 */
package org.jalvevio;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "UserSystem";

    public static void showLog(String msg) {
        Log.d(TAG, msg);
    }

    public static void LOGD(String msg) {
        Log.d(TAG, msg);
    }

    public static void LOGE(String format, Object... args) {
        Log.e(TAG, String.format(format, args));
    }
}
