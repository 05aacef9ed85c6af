/*
 * Bundles this device's identifiers, the TV's IP address and name, and an optional result listener
 * for one TV connection.
 */
package com.dianping.horai.tvconnect

import com.dianping.horai.tvconnect.listener.HoraiTVConnectResultListener

data class HoraiTVConnectionConfig(
    val macAddress: String?,
    val uuid: String?,
    val tvIPAddress: String?,
    val tvDeviceName: String?,
    val listener: HoraiTVConnectResultListener?
)
