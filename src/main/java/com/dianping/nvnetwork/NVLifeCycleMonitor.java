/*
 * Counts started activities to tell when the app moves between foreground and background, and when
 * the global config flag changeBackModeByCycle is set, switches NVGlobal's background mode to
 * match. Starts raise the count and stops lower it; reaching one means foreground and reaching
 * zero means background.
 */
package com.dianping.nvnetwork;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

public class NVLifeCycleMonitor implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "NVLifeCycleMonitor";
    private boolean isColdStart = true;
    /**
     * Number of started but not yet stopped activities; the clamping below keeps it from going
     * negative.
     */
    private int mSwitchCount;

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        if (mSwitchCount < 1) {
            mSwitchCount = 1;
        } else {
            mSwitchCount++;
        }

        // Only the first started activity enters foreground; a second one (count 2) changes
        // nothing.
        if (mSwitchCount == 1) {
            //监听变成前台

            if (NVGlobalConfig.instance().changeBackModeByCycle) {
                NVGlobal.setBackgroundModeInner(false);
                Log.d(TAG, "应用进入前台");
            }
        }

        isColdStart = false;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        // Count 1 becomes 0 and enters background; an extra stop at 0 stays 0 and sets background
        // again.
        if (mSwitchCount < 1) {
            mSwitchCount = 0;
        } else {
            mSwitchCount--;
        }

        if (mSwitchCount == 0) {
            //监听变成后台

            if (NVGlobalConfig.instance().changeBackModeByCycle) {
                NVGlobal.setBackgroundModeInner(true);
                Log.d(TAG, "应用进入后台");
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }
}
