package com.dianping.horai.constants

/**
 * 多媒体广播事件
 */
data class MediaBroadcastEvent(val title: String,val visiable:Int)
