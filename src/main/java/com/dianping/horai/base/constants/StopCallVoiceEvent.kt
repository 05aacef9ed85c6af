/*
 * Data class carrying only a Long id, so two instances are equal exactly when their ids match.
 */
package com.dianping.horai.base.constants

data class StopCallVoiceEvent(val id: Long)
