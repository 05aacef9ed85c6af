/*
 * Request body for the TV connect call; the nullable strings default to empty, and isConnect
 * defaults to true.
 */
package com.dianping.horai.tvconnect.network.model

import androidx.annotation.Keep

@Keep
data class ConnectionParams(
    var isConnect: Boolean = true,
    var macAddress: String? = "",
    var unionId: String? = "",
    var sourceUnionId: String? = "",
    var dpShopId: String = "",
    var token: String = "",
    var ipAddress: String? = "",
    var deviceName: String? = ""
)
