/*
 * Immutable value pairing a Long id with a path string, compared by both fields.
 */
package com.dianping.horai.constants

data class VoiceFileEvent(val id: Long, val path: String)
