package com.dianping.horai.base.model

/**
 * 广播间隔
 */
data class BroadcastInterval(var time: Int, var name: String)
