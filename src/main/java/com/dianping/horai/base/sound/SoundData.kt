/*
 * Holds a named sound's id and duration as an immutable value.
 */
package com.dianping.horai.base.sound

data class SoundData(val soundName: String, val soundId: Int, val soundDuration: Int)
