package com.dianping.nvnetwork.shark.monitor;

/** How the network is doing, as the monitor judges it. */
public enum NetMonitorStatus {
    GOOD,
    BAD,
    OFFLINE
}
