/*
 * Keeps the application context at startup and installs a fresh PbActivityStack as the registered
 * lifecycle listener.
 */
package com.galrero.pbmobile;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context for the helpers that take none (preferences, toasts, the module
 * registry) and keeps PbActivityStack up to date.
 */
public class PbApplication extends Application {
    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
        // Assigned before registration, so getInstance returns the very instance that receives the
        // callbacks. It replaces any instance created earlier.
        PbActivityStack.sInstance = new PbActivityStack();
        registerActivityLifecycleCallbacks(PbActivityStack.sInstance);
    }

    public static Context getContext() {
        return sContext;
    }
}
