/*
 * Immutable event value pairing a title string with an Int visiable; equality compares both
 * fields.
 */
package com.dianping.horai.base.constants

data class MediaBroadcastEvent(val title:String, val visiable:Int)
