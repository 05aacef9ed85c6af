/*
 * Default ApplicationSwitchMonitor: it turns nvnetwork's global background mode off when the app
 * returns to the foreground and on when it leaves.
 */
package com.dianping.edmobile.base.statistics;

import com.dianping.nvnetwork.NVGlobal;

public class BaseApplicationSwitchMonitor implements ApplicationSwitchMonitor{
    @Override
    public void applicationEnterForeground() {
        // 主机切回主前台,nvnetwork设为false
        NVGlobal.setBackgroundMode(false);
    }

    @Override
    public void applicationEnterBackground() {
        // 切到后台nvnetwork设为true
        NVGlobal.setBackgroundMode(true);
    }
}
