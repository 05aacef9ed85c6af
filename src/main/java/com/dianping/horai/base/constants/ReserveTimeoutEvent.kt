package com.dianping.horai.base.constants

/**
 * 通知订单超时事件 EventBus
 */
data class ReserveTimeoutEvent(val orderViewId: String)
