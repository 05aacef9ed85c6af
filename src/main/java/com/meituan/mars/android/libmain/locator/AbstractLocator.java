/*
 * Base locator holding the owning MtLocationManager and the latest reported fix. Subclasses call
 * notifyLocationInLocateThread for each new fix; it records the fix, posts it to the manager
 * through LocateMainThread and forwards it to InnerLocationProvider. onStart and onStop toggle the
 * shared HeadingProvider and clear the stored fix, and onDestroy drops the manager so later
 * notifications are ignored.
 */
package com.meituan.mars.android.libmain.locator;

import android.content.Context;

import com.meituan.mars.android.libmain.MtLocation;
import com.meituan.mars.android.libmain.MtLocationManager;
import com.meituan.mars.android.libmain.provider.HeadingProvider;
import com.meituan.mars.android.libmain.provider.InnerLocationProvider;
import com.meituan.mars.android.libmain.utils.LocateMainThread;
import com.meituan.mars.android.libmain.utils.LogUtils;

abstract class AbstractLocator implements ILocator {

    protected MtLocationManager manager;
    /** 上次最新位置点 */
    private MtLocation mLatestLocation;

    protected Context context;

    AbstractLocator(Context pContext, MtLocationManager pMtLocationManager) {
        context = pContext;
        manager = pMtLocationManager;
        // onCreate runs inside this constructor, before any subclass constructor body, so an
        // override cannot rely on subclass fields.
        onCreate();
    }

    @Override
    public void onCreate() {
        if (context == null) {
            LogUtils.d(getClass().getName() + "create context is null");
            return;
        }
        LogUtils.d(getClass().getName() + " is created");
    }

    @Override
    public void onStart() {
        LogUtils.d(getClass().getName() + " onStart");
        HeadingProvider.getInstance().start();
        // 重置最新位置
        mLatestLocation = null;
    }

    @Override
    public void onStop() {
        LogUtils.d(getClass().getName() + " onStop");
        HeadingProvider.getInstance().stop();
        // 重置最新位置
        mLatestLocation = null;
    }

    @Override
    public void onDestroy() {
        LogUtils.d(getClass().getName() + " is destroyed");
        manager = null;
        context = null;
    }

    @Override
    public void reportResult() {
        // Replays the last fix only; after onStart or onStop nothing is sent until a new fix
        // arrives.
        if (mLatestLocation != null) {
            LogUtils.d(getClass().getName() + " reportResult");
            doReportResult(mLatestLocation);
        }
    }

    protected void notifyLocationInLocateThread(final MtLocation location) {
        // After onDestroy the fix is dropped without updating the stored location.
        if (manager == null) {
            return;
        }
        // 更新最新点位置
        mLatestLocation = location;
        // 通知变化
        doReportResult(location);
        // 通知相关位置变化
        InnerLocationProvider.getInstance().notifyLocation(location);
    }

    private void doReportResult(MtLocation location) {
        final MtLocation mtLocation = location;
        // Delivery to the manager always goes through LocateMainThread's queue, so onLocationGot
        // runs there rather than on the caller's thread.
        LocateMainThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // manager 可能已在销毁时被置空
                if (manager == null) {
                    return;
                }
                manager.onLocationGot(mtLocation);
            }
        });
    }
}
