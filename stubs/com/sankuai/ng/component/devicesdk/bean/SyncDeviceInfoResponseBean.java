// Stand-in for the Sankuai NG device SDK's SyncDeviceInfoResponseBean: heartbeat switch and period, mapping id.
package com.sankuai.ng.component.devicesdk.bean;

public class SyncDeviceInfoResponseBean {
    private boolean heartbeat;
    private int delay;
    private String dxMappingId;

    public boolean isHeartbeat() {
        return heartbeat;
    }

    /** Seconds between heartbeats. */
    public int getDelay() {
        return delay;
    }

    public String getDxMappingId() {
        return dxMappingId;
    }
}
