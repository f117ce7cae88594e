/*
 * Keeps the application context in a static field, so code without a Context of its own can reach
 * it through getAppContext.
 */
package com.sysara;

import android.app.Application;
import android.content.Context;
import android.util.Log;

/**
 * Singleton class to keep application context in memory.
 */

public class SysaraApplication extends Application {
    private static final String LOG_TAG = SysaraApplication.class.getName();
    /**
     * Stays null until onCreate runs, so getAppContext returns null before then.
     */
    private static Context mContext;

    public SysaraApplication() {
    }

    public static Context getAppContext() {
        return mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(LOG_TAG, "Creating application.");
        mContext = getApplicationContext();
    }

}
