package com.dianping.horai.base.model

/*
店舗基本信息
 */
data class ShopInfo(
    var name: String = "",
    var qrCodeUrl: String = "",
    var open: Int = 0,
    var dpOpen: Int = 0,
    var shopId: Int = 0,
    var tipOpen: Int = 0,
    var prompt: String = "",
    var lastResetTime: Long = 0
)
