package com.dianping.nvnetwork.shark.monitor;

/** Told by a policy when it judges the network status changed, with the figures behind it. */
interface OnInternalNetStatusListener {
    void onChange(NetMonitorStatus status, NetStatusData data);
}
