/*
 * Data class with one mutable flag, isForce, which is false when none is given.
 */
package com.dianping.horai.constants

data class UpdateQueueEvent(var isForce: Boolean = false)
