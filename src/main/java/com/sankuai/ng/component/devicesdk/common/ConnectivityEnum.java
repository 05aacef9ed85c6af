package com.sankuai.ng.component.devicesdk.common;

/**
 * Outcome of the connectivity checks: none, some or all of them succeeded.
 */
public enum ConnectivityEnum {
    DISCOUNNECTED,
    UNSTABLE,
    CONNECTED
}
