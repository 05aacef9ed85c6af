/*
 * Receives a connection result: success carries nullable data, and failure carries no detail.
 */
package com.dianping.horai.tvconnect.listener

import com.dianping.horai.tvconnect.network.data.HoraiTVConnectionData

interface TVConnectionListener {
    fun onConnectSuccess(connectionResultData: HoraiTVConnectionData?)
    fun onConnectFailed()
}
