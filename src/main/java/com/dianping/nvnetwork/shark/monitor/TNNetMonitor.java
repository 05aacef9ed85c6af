package com.dianping.nvnetwork.shark.monitor;

import android.content.Context;

/** Keeps the latest network figures measured on this device (none until a measurement is made). */
public class TNNetMonitor {
    private static volatile TNNetMonitor instance;

    private volatile NetStatusData netData;

    private TNNetMonitor() {
    }

    public static TNNetMonitor instance(Context context) {
        if (instance == null) {
            synchronized (TNNetMonitor.class) {
                if (instance == null) {
                    instance = new TNNetMonitor();
                }
            }
        }
        return instance;
    }

    /** The latest figures, or null when nothing has been measured yet. */
    public NetStatusData getNetData() {
        return netData;
    }

    void setNetData(NetStatusData data) {
        netData = data;
    }
}
