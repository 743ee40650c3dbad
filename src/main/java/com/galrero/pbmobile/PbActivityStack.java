/*
 * Tracks the live activities through the application lifecycle callbacks. An activity is added
 * when created, moved to the end when resumed and removed when destroyed. So the end of the list
 * holds the most recently resumed activity.
 */
package com.galrero.pbmobile;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * The live activities, oldest first, kept by the application's lifecycle callbacks.
 */
public class PbActivityStack implements Application.ActivityLifecycleCallbacks {
    /** made anew by each PbApplication */
    static PbActivityStack sInstance;

    /**
     * Filled only by the lifecycle callbacks below, which the framework delivers on the main
     * thread.
     */
    private final ArrayList<Activity> mActivities = new ArrayList<>();

    /**
     * When no PbApplication has run yet, this creates a fresh instance that is not registered for
     * callbacks. It stays empty unless something registers it.
     */
    public static synchronized PbActivityStack getInstance() {
        if (sInstance == null) {
            sInstance = new PbActivityStack();
        }
        return sInstance;
    }

    /**
     * @return the newest live activity, or null
     */
    public Activity currentActivity() {
        return mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1);
    }

    /**
     * @return the oldest live activity, or null
     */
    public Activity getMainActivity() {
        // Because onActivityResumed moves activities to the end, this is the live activity resumed
        // least recently. Example: create A, create B, resume A gives [B, A], so B is returned.
        return mActivities.isEmpty() ? null : mActivities.get(0);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mActivities.add(activity);
    }

    /**
     * Removing and then re-adding keeps each activity in the list only once while moving it to the
     * end. A resume with no earlier create still adds the activity.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        // a resumed activity is the one on top
        mActivities.remove(activity);
        mActivities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        mActivities.remove(activity);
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
