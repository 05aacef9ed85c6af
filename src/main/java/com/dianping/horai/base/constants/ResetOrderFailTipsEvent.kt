package com.dianping.horai.base.constants

/**
 * 仅用于首页逃过小票打印前提示弹窗 RxBus
 */
data class ResetOrderFailTipsEvent(val title: String, val content: String)
