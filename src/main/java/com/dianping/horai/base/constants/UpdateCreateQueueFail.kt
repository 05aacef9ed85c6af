/*
 * Immutable record of an order view id, an Int code and a message string.
 */
package com.dianping.horai.base.constants

data class UpdateCreateQueueFail(val orderViewId: String, val code: Int, val message: String)
