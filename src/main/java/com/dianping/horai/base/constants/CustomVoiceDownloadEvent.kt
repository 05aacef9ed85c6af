/*
 * Immutable value pairing a Long id with a success flag; equality compares both fields.
 */
package com.dianping.horai.base.constants

data class CustomVoiceDownloadEvent(val id:Long,val isSuccess:Boolean)
