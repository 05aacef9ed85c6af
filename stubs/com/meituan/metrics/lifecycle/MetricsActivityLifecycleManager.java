// Stand-in for the Metrics SDK's activity lifecycle manager: follows the current activity (by class name) and the
// launch session, and logs the app's actions to android.util.Log.
package com.meituan.metrics.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import java.util.UUID;

public class MetricsActivityLifecycleManager implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "MetricsLifecycle";
    private static final MetricsActivityLifecycleManager INSTANCE = new MetricsActivityLifecycleManager();

    /** Class name of the activity last resumed, or null. */
    public static volatile String currentActivity;

    private final String launchSessionID = UUID.randomUUID().toString();
    private boolean registered;

    public static MetricsActivityLifecycleManager getInstance() {
        return INSTANCE;
    }

    public static void logAction(String action) {
        Log.i(TAG, action);
    }

    public String getLaunchSessionID() {
        return launchSessionID;
    }

    public synchronized void register(Application application) {
        if (!registered && application != null) {
            application.registerActivityLifecycleCallbacks(this);
            registered = true;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity.getClass().getName();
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

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity.getClass().getName().equals(currentActivity)) {
            currentActivity = null;
        }
    }
}
