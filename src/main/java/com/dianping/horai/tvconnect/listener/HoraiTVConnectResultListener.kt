/*
 * Reports the outcome of a connection attempt; both the device data and the failure message may be
 * null.
 */
package com.dianping.horai.tvconnect.listener

import com.dianping.horai.tvconnect.network.data.HoraiTVConnectionData

interface HoraiTVConnectResultListener {
    fun onSuccess(deviceData: HoraiTVConnectionData?)
    fun onFailed(failMsg:String?=null)
}
