/*
 * Sets up the analytics SDK from the app environment: it initialises it, tags reports as test or
 * production, sets a default channel, and installs activity lifecycle callbacks for tracking.
 */
package com.dianping.horai.base.utils;

import android.app.Application;
import android.text.TextUtils;

import com.dianping.edmobile.base.IEnvironment;
import com.dianping.edmobile.base.app.EdMobileAppCompat;
import com.dianping.edmobile.base.statistics.BaseActivityLifecycleCallbacksWrapper;
import com.dianping.edmobile.base.statistics.BaseApplicationSwitchMonitor;
import com.meituan.android.common.statistics.Statistics;

public class LxUtils {
  public static void initLx(Application application) {
    IEnvironment env = EdMobileAppCompat.getEnvironment();
    // The SDK is initialised first, and the default environment values and channel are set on it
    // afterwards.
    Statistics.initStatistics(
        application, env.getStatisticsConfig().getAbsEnvironment());
    // "is_test" is "1" for a debug build and "0" otherwise.
    Statistics.updateDefaultEnvironment(
        "is_test", env.getBaseConfig().isDebug() ? "1" : "0");
    // TextUtils.isEmpty catches both null and "", and in either case "order_b" is used.
    Statistics.setDefaultChannelName(
        TextUtils.isEmpty(env.getStatisticsConfig().getDefaultChannelName())
            ? "order_b"
            : env.getStatisticsConfig().getDefaultChannelName());
    // Exactly one set of lifecycle callbacks is registered: the configured one, or else a default
    // wrapper with an application-switch monitor added.
    if (env.getStatisticsConfig().getStatisticsActivityLifecycleCallbacks() == null) {
      // default
      BaseActivityLifecycleCallbacksWrapper lifecycleCallbacksWrapper =
          new BaseActivityLifecycleCallbacksWrapper();
      lifecycleCallbacksWrapper.addApplicationSwitchMonitor(new BaseApplicationSwitchMonitor());
      application.registerActivityLifecycleCallbacks(lifecycleCallbacksWrapper);
    } else {
      application.registerActivityLifecycleCallbacks(
          env.getStatisticsConfig().getStatisticsActivityLifecycleCallbacks());
    }
  }
}
