/*
 * Pairs an integer time with a display name in a mutable data holder.
 */
package com.dianping.horai.model

data class BroadcastInterval(
    var time: Int,
    var name: String
)
