/*
 * Holds a sound's name, integer id and duration as one immutable value.
 */
package com.dianping.horai.sound

data class SoundData(
    val soundName: String,
    val soundId: Int,
    val soundDuration: Int)
