package com.syrorix.chaosbag;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application. Keeps the application context so that data classes, which have no
 * context of their own, can reach the shared preferences.
 */
public class BaseApplication extends Application {
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
