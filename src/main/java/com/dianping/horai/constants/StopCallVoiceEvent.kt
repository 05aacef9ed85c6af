/*
 * Data class carrying one id; equality and hashing follow that id alone.
 */
package com.dianping.horai.constants

data class StopCallVoiceEvent(
    val id: Long
)
