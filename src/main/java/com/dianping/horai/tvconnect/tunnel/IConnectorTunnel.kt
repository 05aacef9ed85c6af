/*
 * Declares the transport step for connecting or disconnecting a TV. Implementations take a
 * connection type and config and report the outcome through the given HoraiTVConnectResultListener
 * rather than a return value.
 */
package com.dianping.horai.tvconnect.tunnel

import com.dianping.horai.tvconnect.HoraiTVConnectionConfig
import com.dianping.horai.tvconnect.constant.HoraiTVConnectionType
import com.dianping.horai.tvconnect.listener.HoraiTVConnectResultListener

interface IConnectorTunnel {

    /**
     * 表端建联
     */
    fun connect(type: HoraiTVConnectionType, config: HoraiTVConnectionConfig, listener: HoraiTVConnectResultListener)

    /**
     * 表端断联
     */
    fun disConnect(type: HoraiTVConnectionType, config: HoraiTVConnectionConfig, listener: HoraiTVConnectResultListener)
}
