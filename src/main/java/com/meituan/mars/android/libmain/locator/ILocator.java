/*
 * Lifecycle contract for locators: create, start and stop location updates, destroy, and re-report
 * the latest fix.
 */
package com.meituan.mars.android.libmain.locator;

public interface ILocator {

    /**
     *  在执行该定位服务时
     */
    public void onCreate();

    /**
     *  关闭定位服务
     */
    public void onStop();

    /**
     *  开启定位服务
     */
    public void onStart();

    /**
     * 实例销毁时
     */
    public void onDestroy();

    /**
     * 上报最新位置
     */
    public void reportResult();
}
