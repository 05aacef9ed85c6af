/*
 * Shared sentinel constants: an uninitialized-UUID marker, an invalid app id, and an event name.
 */
package com.sankuai.meituan.mapfoundation.common;

public class FoundationConstants {
    // UUID未初始化标识
    public static final String UNINITIALIZED_UUID = "-1";

    public static final int INVALID_APP_ID = -1000;

    public static final String LX_EVENT_NAME = "mt_lx_request_time";
}
