/*
 * Mutable record for one synthesis report; numeric fields start at -1, or 0 for audioLength, to
 * mark them unset, and the lateinit strings must be assigned before being read.
 */
package com.meituan.ai.speech.embedtts.statis

/**
 * 埋点信息
 */
class StatInfo {
    lateinit var sdkVersion: String
    var engineVersion: String = ""
    var engineErrorCode = -1
    var speaker: String = ""
    var text: String = ""
    var speed: Int = -1
    var volume: Int = -1
    var pitch: Int = -1
    var headTssTime: Long = -1
    var rtf: Float = -1f
    // 音频文件长度
    var audioLength: Long = 0

    var errorCode = -1
    lateinit var errorMsg: String
    lateinit var engineErrorMsg: String

    var success = -1
    var appKey: String = ""
    var secretKey: String = ""
    var uuid = ""
    var segmentId = ""
}
