package com.dianping.horai.model

/**
 * Every field defaults, giving a no-argument constructor; open is 0/1.
 */
data class ShopInfo(
    var name: String = "", //商户名称
    var qrCodeUrl: String = "", //门店取号小程序码图片URL
    var open: Int = 0, //是否开启到店自助点餐0关闭 1开启
    var dpOpen: Int = 0, //是否授权开通大众点评排队业务 1开启
    var shopId: Int = 0, //代理域对应的分店信息
    var tipOpen: Int = 0, //是否开启智能提醒
    var prompt: String = "", //智能提醒文案
    var syncOrderTime: Int = 5, //订单同步间隔
    var heartBeatTime: Int = 5, //心跳间隔
    var lastResetTime: Long = 0L //前台最后一次重置时间
)
