/*
 * Supplies the extra log info object that code logging attaches.
 */
package com.dianping.edmobile.base.iconfigs;

import com.dianping.codelog.IExtraLogInfo;

public interface INVCodeLogConfig {
    IExtraLogInfo getIExtraLogInfo();
}
