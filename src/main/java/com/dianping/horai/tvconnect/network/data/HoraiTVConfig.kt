/*
 * Holds a TV's display settings in a mutable data class; template may be null.
 */
package com.dianping.horai.tvconnect.network.data

data class HoraiTVConfig(
    var template: HoraiTVTemplate?,
    var fontSize: Int,
    var mode: String,
    var callByTV: Boolean
)
