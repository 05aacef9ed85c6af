/*
 * Event carrying an integer type, defaulting to 1.
 */
package com.dianping.horai.base.constants

data class GetShopInfoEvent(val type:Int = 1)
