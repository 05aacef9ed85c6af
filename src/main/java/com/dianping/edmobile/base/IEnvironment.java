package com.dianping.edmobile.base;

import com.dianping.edmobile.base.iconfigs.IBaseConfig;
import com.dianping.edmobile.base.iconfigs.IDebugSettingConfig;
import com.dianping.edmobile.base.iconfigs.IEpassportConfig;
import com.dianping.edmobile.base.iconfigs.IKNBConfig;
import com.dianping.edmobile.base.iconfigs.IMAPIConfig;
import com.dianping.edmobile.base.iconfigs.IMetricsConfig;
import com.dianping.edmobile.base.iconfigs.INVCodeLogConfig;
import com.dianping.edmobile.base.iconfigs.INVGlobalConfig;
import com.dianping.edmobile.base.iconfigs.IStatisticsConfig;

/**
 * What the host app supplies to the shared base (EdMobileAppCompat): one config object per
 * library it sets up.
 */
public abstract class IEnvironment {
    public abstract IBaseConfig getBaseConfig();

    public abstract INVCodeLogConfig getNVCodeLogConfig();

    public abstract IEpassportConfig getEpassportConfig();

    public abstract IMAPIConfig getMAPIConfig();

    public abstract IMetricsConfig getMetricsConfig();

    public abstract IKNBConfig getKNBConfig();

    public abstract INVGlobalConfig getNVGlobalConfig();

    public abstract IStatisticsConfig getStatisticsConfig();

    public abstract IDebugSettingConfig getDebugSettingConfig();
}
