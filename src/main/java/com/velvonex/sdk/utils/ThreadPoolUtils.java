/*
 * Runs work on the main thread, posted through a new main-looper Handler each time, or on one
 * shared cached pool that adds threads as needed and reuses idle ones.
 */
package com.velvonex.sdk.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolUtils {

    private static final ExecutorService pool = Executors.newCachedThreadPool();

    public static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void execute(Runnable runnable) {
        pool.execute(runnable);
    }
}
