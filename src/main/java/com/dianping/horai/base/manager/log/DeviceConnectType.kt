package com.dianping.horai.base.manager.log

/**
 * type is the number sent as connectType in each connection metric.
 */
enum class DeviceConnectType(var type: Int) {
    CONNECT_TYPE_WIFI(0),
    CONNECT_TYPE_BLUETOOTH(1)
}
