/*
 * Implements the connector contract by passing every connect and disconnect request, with its
 * type, config and callback unchanged, to a single tunnel that each connector instance creates and
 * owns. Results reach the caller only through that callback.
 */
package com.dianping.horai.tvconnect.connector

import com.dianping.horai.tvconnect.HoraiTVConnectionConfig
import com.dianping.horai.tvconnect.constant.HoraiTVConnectionType
import com.dianping.horai.tvconnect.listener.HoraiTVConnectResultListener
import com.dianping.horai.tvconnect.tunnel.TVConnectionTunnel

class HoraiConnector : IHoraiConnector {
    private val tunnel = TVConnectionTunnel()

    override fun connect(
        type: HoraiTVConnectionType,
        config: HoraiTVConnectionConfig,
        callback: HoraiTVConnectResultListener
    ) {
        tunnel.connect(type, config, callback)
    }

    override fun disConnect(
        type: HoraiTVConnectionType,
        config: HoraiTVConnectionConfig,
        callback: HoraiTVConnectResultListener
    ) {
        tunnel.disConnect(type, config, callback)
    }
}
