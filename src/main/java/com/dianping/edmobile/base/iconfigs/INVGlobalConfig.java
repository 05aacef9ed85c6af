/*
 * Supplies the WNS id and channel name for NV global setup.
 */
package com.dianping.edmobile.base.iconfigs;

public interface INVGlobalConfig {
    int getWNSId();

    String getNVGlobalChannel();
}
