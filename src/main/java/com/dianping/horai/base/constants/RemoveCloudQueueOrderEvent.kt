package com.dianping.horai.base.constants

/**
 * 清掉云排队中的订单 EventBus
 */
data class RemoveCloudQueueOrderEvent(val orderViewId: String)
