/*
 * Keeps the Application and the activity the user is on: the last one created or resumed that has
 * not been destroyed. BaseApplication calls init once the process starts.
 */
package com.velvonex.mvvm.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public class AppManager implements Application.ActivityLifecycleCallbacks {

    /**
     * Created eagerly when the class loads, so getIns never returns null.
     */
    private static final AppManager ins = new AppManager();

    private Application application;

    private Activity currActivity;

    public static AppManager getIns() {
        return ins;
    }

    /**
     * Clears currActivity, then registers for lifecycle callbacks; from then on each activity
     * created or resumed in this application replaces it.
     */
    public void init(Application application) {
        this.application = application;
        currActivity = null;
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Returns null until init has run.
     */
    public Context getContext() {
        return application;
    }

    /**
     * Null before any activity is created, and after the current one is destroyed until another is
     * created or resumed.
     */
    public Activity getCurrActivity() {
        return currActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        currActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currActivity = activity;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only destroying the current activity clears it. If A resumes, then B is created and
        // resumed, and then A is destroyed, B stays current.
        if (currActivity == activity) currActivity = null;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
