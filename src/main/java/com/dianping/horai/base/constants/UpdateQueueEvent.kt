/*
 * Mutable event holding a force flag and a free-form origin label.
 */
package com.dianping.horai.base.constants

data class UpdateQueueEvent(var isForce: Boolean = false, var from: String = "")
