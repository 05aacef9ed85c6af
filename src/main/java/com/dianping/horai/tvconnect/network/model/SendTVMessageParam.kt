package com.dianping.horai.tvconnect.network.model

import androidx.annotation.Keep

/**
 * @param dpShopId:    门店id
 */
@Keep
data class SendTVMessageParam(var dpShopId: String?, var unionId: String?, var targetAppId :Int, var data: String?)
