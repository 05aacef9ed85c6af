package com.dianping.horai.constants

/**
 * 多媒体播放事件
 */
data class MediaPlayEvent(val type: Int)
