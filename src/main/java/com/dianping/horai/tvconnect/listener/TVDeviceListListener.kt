/*
 * Receives the television device list, or an optional failure message.
 */
package com.dianping.horai.tvconnect.listener

import com.dianping.horai.provider.TVDeviceInfo

interface TVDeviceListListener {
    fun onSuccess(devices: List<TVDeviceInfo>?)
    fun onFail(message: String? = null)
}
