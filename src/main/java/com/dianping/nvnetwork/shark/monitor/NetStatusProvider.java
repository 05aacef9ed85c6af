/*
 * Holds the latest network quality status as a process-wide singleton and passes each status
 * change on to registered listeners. notifyNetStatus can only be called from within the package.
 * It records the new status and the wall-clock time of the change, then calls each listener on the
 * caller's thread. The getters read those volatile fields without locking. The RTT and throughput
 * getters read live measurements from TNNetMonitor using the context held by NVLinker, and return
 * 0 when the context or the data is missing.
 */
package com.dianping.nvnetwork.shark.monitor;

import android.content.Context;
import android.support.annotation.NonNull;

import dianping.com.nvlinker.NVLinker;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 用于提供网络状态
 */
public class NetStatusProvider {

    /**
     * The copy-on-write set lets listeners be added or removed while notifyNetStatus iterates over
     * it, and it ignores duplicate registrations.
     */
    private final Set<OnNetStatusListener> onNetStatusListeners = new CopyOnWriteArraySet<>();

    private static volatile NetStatusProvider instance;

    private volatile long netStatusChangedTimeStamp;
    /**
     * Readers see GOOD until the first notification, and the timestamp stays 0 until then.
     */
    private volatile NetMonitorStatus currentStatus = NetMonitorStatus.GOOD;

    private NetStatusProvider() {

    }

    public static NetStatusProvider getInstance() {

        if (instance == null) {
            // This is double-checked locking: the volatile field makes the constructed instance
            // visible to threads that skip the lock.
            synchronized (NetStatusProvider.class) {
                if (instance == null) {
                    instance = new NetStatusProvider();
                }
            }
        }
        return instance;
    }

    void notifyNetStatus(@NonNull NetMonitorStatus newNetStatus) {
        // The status and timestamp are set before any listener runs, so a listener that calls
        // getCurrentStatus sees the new value.
        currentStatus = newNetStatus;
        netStatusChangedTimeStamp = System.currentTimeMillis();
        for (OnNetStatusListener onNetStatusListener : onNetStatusListeners) {
            if (onNetStatusListener != null) {
                onNetStatusListener.onChange(newNetStatus);
            }
        }
    }

    /**
     * 返回网络状态上次变化的时间戳 ms
     */
    public long getStatusTimeStamp() {
        return netStatusChangedTimeStamp;
    }

    /**
     * 同步返回当前网络状态
     */
    public NetMonitorStatus getCurrentStatus() {
        return currentStatus;
    }

    /**
     * 注册网络状态监听器
     */
    public void registerOnNetStatusListener(@NonNull OnNetStatusListener onNetStatusListener) {
        onNetStatusListeners.add(onNetStatusListener);
    }

    /**
     * 注销网络状态监听器
     */
    public void unregisterOnNetStatusListener(@NonNull OnNetStatusListener onNetStatusListener) {
        onNetStatusListeners.remove(onNetStatusListener);
    }

    /**
     * 返回当前TCP RTT
     */
    public double getTcpRtt() {
        Context context = NVLinker.getContext();
        if (context != null) {
            NetStatusData data = TNNetMonitor.instance(NVLinker.getContext()).getNetData();
            if (data != null) {
                return data.getTcpRTT();
            }
            return 0;
        }
        return 0;
    }

    /**
     * 返回当前Http RTT
     */
    public double getHttpRtt() {
        Context context = NVLinker.getContext();
        if (context != null) {
            NetStatusData data = TNNetMonitor.instance(NVLinker.getContext()).getNetData();
            if (data != null) {
                return data.getHttpRTT();
            }
            return 0;
        }
        return 0;
    }

    /**
     * 返回当前吞吐率
     */
    public double getThroughPut() {
        Context context = NVLinker.getContext();
        if (context != null) {
            NetStatusData data = TNNetMonitor.instance(NVLinker.getContext()).getNetData();
            if (data != null) {
                return data.getDownStreamThroughput();
            }
            return 0;
        }
        return 0;
    }
}
