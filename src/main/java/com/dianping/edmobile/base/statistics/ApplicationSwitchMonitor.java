/*
 * Callback contract for when the whole application moves between the foreground and the
 * background.
 */
package com.dianping.edmobile.base.statistics;

public interface ApplicationSwitchMonitor {
    void applicationEnterForeground();

    void applicationEnterBackground();
}
