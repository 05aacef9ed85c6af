package com.dianping.horai.tvconnect.network.model

import androidx.annotation.Keep

/**
 * @param dpShopId:    门店id
 */
@Keep
data class TVDeviceListParams(var dpShopId: String? = "")
