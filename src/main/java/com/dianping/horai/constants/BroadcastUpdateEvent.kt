package com.dianping.horai.constants

/** The broadcast list changed; isForce asks for a reload even while playing. */
data class BroadcastUpdateEvent(
    val isForce: Boolean
)
