/*
 * Declares the two operations a connector offers: starting and ending a television connection for
 * a given type and config. The outcome is reported through the supplied result listener, not
 * returned.
 */
package com.dianping.horai.tvconnect.connector

import com.dianping.horai.tvconnect.HoraiTVConnectionConfig
import com.dianping.horai.tvconnect.constant.HoraiTVConnectionType
import com.dianping.horai.tvconnect.listener.HoraiTVConnectResultListener

interface IHoraiConnector {
    fun connect(
        type: HoraiTVConnectionType,
        config: HoraiTVConnectionConfig,
        callback: HoraiTVConnectResultListener
    )

    fun disConnect(
        type: HoraiTVConnectionType,
        config: HoraiTVConnectionConfig,
        callback: HoraiTVConnectResultListener
    )
}
