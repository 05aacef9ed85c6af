/*
 * Data event for a broadcast update, with one flag marking it forced.
 */
package com.dianping.horai.base.constants

data class BroadcastUpdateEvent(
    val isForce:Boolean
)
