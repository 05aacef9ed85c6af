/*
 * Supplies debug-setting defaults that subclasses can override: no custom setting view, network
 * and base debug on, three default schemas, a capture host, and a tunnel mock address and port.
 */
package com.dianping.edmobile.base.iconfigs;

import android.view.View;

public abstract class IDebugSettingConfig {
    public View getSettingView() {
        return null;
    }

    public boolean enableNetDebug() {
        return true;
    }
    public boolean useBaseDebug() {
        return true;
    }
    public String[] getDefaultSchemas() {
        return new String[]{"capture", "debug", "login"};
    }

    public String getCaptureHost() {
        return "capture";
    }

    public String getTunnelMockIp() {
        return "10.72.197.200";
    }

    public int getTunnelMockPort() {
        return 8000;
    }

}
