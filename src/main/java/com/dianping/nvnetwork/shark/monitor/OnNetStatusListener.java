package com.dianping.nvnetwork.shark.monitor;

/** Told when the judged network status changes. */
public interface OnNetStatusListener {
    void onChange(NetMonitorStatus status);
}
