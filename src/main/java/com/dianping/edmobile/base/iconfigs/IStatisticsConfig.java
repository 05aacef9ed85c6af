/*
 * Supplies the statistics SDK's environment, the activity lifecycle callbacks it registers, and a
 * default channel name.
 */
package com.dianping.edmobile.base.iconfigs;

import com.meituan.android.common.statistics.Interface.AbsEnvironment;
import com.meituan.android.common.statistics.StatisticsActivityLifecycleCallbacks;

public interface IStatisticsConfig {
    AbsEnvironment getAbsEnvironment();

    StatisticsActivityLifecycleCallbacks getStatisticsActivityLifecycleCallbacks();

    String getDefaultChannelName();
}
