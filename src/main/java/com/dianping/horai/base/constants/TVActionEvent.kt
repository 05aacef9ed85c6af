/*
 * Data class of two strings, code and uuid, equal only when both match.
 */
package com.dianping.horai.base.constants

data class TVActionEvent(val code: String, val uuid: String)
