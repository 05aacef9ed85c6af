/*
 * Immutable record in which only tvName may be null; ipAddr is required even when isBluetooth is
 * true.
 */
package com.dianping.horai.base.constants

data class TVData(
    val code: String,
    val tvName: String?,
    val ipAddr: String,
    val isBluetooth: Boolean
)
