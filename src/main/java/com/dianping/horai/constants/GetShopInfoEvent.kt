/*
 * Event object carrying an integer type that defaults to 1.
 */
package com.dianping.horai.constants

data class GetShopInfoEvent(val type:Int =1)
