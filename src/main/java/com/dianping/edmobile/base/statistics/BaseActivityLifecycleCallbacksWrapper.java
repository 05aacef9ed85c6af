/*
 * Extends the statistics library's activity lifecycle callbacks to tell registered
 * ApplicationSwitchMonitor listeners when the app crosses between foreground and background.
 * onActivityStarted increments a shared counter and notifies applicationEnterForeground when the
 * counter was at zero. onActivityStopped decrements it and notifies applicationEnterBackground
 * when it falls back to zero. Each start and stop is also reported through Statistics, and each
 * resume records the current page through SchemaHelper.
 */
package com.dianping.edmobile.base.statistics;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.dianping.util.SchemaHelper;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.StatisticsActivityLifecycleCallbacks;

import java.util.ArrayList;
import java.util.List;

public class BaseActivityLifecycleCallbacksWrapper extends StatisticsActivityLifecycleCallbacks {
    /**
     * Listeners are called in registration order. Duplicates are allowed and each copy is called;
     * remove drops only the first match.
     */
    private List<ApplicationSwitchMonitor> mApplicationSwitchMonitors = new ArrayList<ApplicationSwitchMonitor>();
    /**
     * Counts activities started but not yet stopped. It is reset to zero whenever it is at or
     * below zero, so an extra stop cannot push it negative and delay the next foreground event.
     * Example: A starts (0 to 1, foreground), B starts (2), A stops (1), B stops (0, background).
     */
    private short switchCount = 0;

    public void addApplicationSwitchMonitor(ApplicationSwitchMonitor applicationSwitchMonitor) {
        if (applicationSwitchMonitor == null) {
            return;
        }
        mApplicationSwitchMonitors.add(applicationSwitchMonitor);
    }

    public void removeApplicationSwitchMonitor(ApplicationSwitchMonitor applicationSwitchMonitor) {
        if (applicationSwitchMonitor == null) {
            return;
        }
        mApplicationSwitchMonitors.remove(applicationSwitchMonitor);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        super.onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        super.onActivityStarted(activity);
        // 应用切到后台到应用切到前台算一次启动
        if (switchCount <= 0) {
            switchCount = 0;
            for (ApplicationSwitchMonitor applicationSwitchMonitor : mApplicationSwitchMonitors) {
                applicationSwitchMonitor.applicationEnterForeground();
            }
        }
        switchCount++;
        Statistics.startEvent(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);
        // Uses the intent's data URI first and falls back to the activity's class name; it stays
        // empty only when activity is null.
        String url = "";
        if (activity != null && activity.getIntent() != null && !TextUtils.isEmpty(activity.getIntent().getDataString())) {
            url = activity.getIntent().getDataString();
        } else if (activity != null) {
            url = activity.getClass().getName();
        }
        SchemaHelper.putUrlSchemaOnResume(url);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        super.onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        super.onActivityStopped(activity);
        switchCount--;
        // 应用切到后台算做一次退出
        if (switchCount <= 0) {
            switchCount = 0;
            for (ApplicationSwitchMonitor applicationSwitchMonitor : mApplicationSwitchMonitors) {
                applicationSwitchMonitor.applicationEnterBackground();
            }
        }

        Statistics.quitEvent(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        super.onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);
    }

}
