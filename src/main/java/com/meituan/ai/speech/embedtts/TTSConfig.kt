/*
 * Holds the synthesis settings that each TTSTask carries. The voice, speed and volume setters
 * check their input and throw RuntimeException on a bad value, so the old value stays in place.
 * The other settings are plain fields with no checks.
 */
package com.meituan.ai.speech.embedtts

import android.support.annotation.Keep

import kotlin.text.trimIndent

/**
 * 发音人 xiaoqi 或 xiaoyu
 */
@Keep
class TTSConfig {

    var voiceName: String = "xiaoqi"
        set(value) {
            // The match is exact and case-sensitive, so "XiaoQi" throws.
            if (value == "xiaoqi" || value == "xiaoyu") {
                field = value
            } else {
                throw RuntimeException("只支持限定的发音人xiaoqi和xiaoyu")
            }
        }

    var speed: Int = 50
        set(value) {
            // Both ends are inclusive: 0 and 100 are accepted, while -1 or 101 throw.
            if (value < 0 || value > 100) {
                throw RuntimeException("语速取值范围在0-100")
            } else {
                field = value
            }
        }

    var volume: Int = 50
        set(value) {
            if (value < 0 || value > 100) {
                throw RuntimeException("音量取值范围在0-100")
            } else {
                field = value
            }
        }

    /**
     * 采样率
     */
    var sampleRate = 16000

    /**
     * 位宽
     */
    var bits = 16


    /**
     * 合成数据格式
     */
    val textFormat = "text"

    /**
     * 设置合成语音格式
     */
    val outputAudioFormat = "pcm"


    /**
     * 缓存时间
     */
    var cacheTime = 500

    /**
     * 流式：true  非流式：false
     */
    var isStream = true

    /**
     * trimIndent strips the shared indentation. cacheTime and isStream are not printed.
     */
    override fun toString(): String {
        return """
            -----------配置信息-------------------
            发音人=$voiceName
            语速=$speed
            音量=$volume
            采样率=$sampleRate
            位宽=$bits
            合成数据格式=$textFormat
            合成语音格式=$outputAudioFormat
            -----------END-------------------
        """.trimIndent()
    }
}
