/*
 * Value with one Long id that defaults to 0, so instances built without arguments compare equal.
 */
package com.dianping.horai.base.constants

data class HDSettingsRefreshEvent(val id:Long = 0)
