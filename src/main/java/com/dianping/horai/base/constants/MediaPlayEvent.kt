/*
 * Immutable event value carrying a single Int type, compared by value.
 */
package com.dianping.horai.base.constants

data class MediaPlayEvent(val type:Int)
