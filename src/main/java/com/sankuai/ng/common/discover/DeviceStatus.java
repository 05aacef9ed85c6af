package com.sankuai.ng.common.discover;

/**
 * Whether a device announced on the LAN is online (FOUND) or has gone away (LOST).
 */
public enum DeviceStatus {
    FOUND,
    LOST
}
