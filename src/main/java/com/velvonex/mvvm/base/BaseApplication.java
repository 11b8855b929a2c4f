/*
 * Hands the application to AppManager as soon as the process creates it.
 */
package com.velvonex.mvvm.base;

import android.app.Application;

public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppManager.getIns().init(this);
    }
}
