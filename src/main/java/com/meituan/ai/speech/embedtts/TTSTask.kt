/*
 * Describes one synthesis request. The lateinit fields must be assigned before toString or any
 * other reader touches them, or an UninitializedPropertyAccessException is thrown.
 */
package com.meituan.ai.speech.embedtts

import com.meituan.ai.speech.embedtts.constant.TTSConstants
import com.meituan.ai.speech.embedtts.text.TextSegment

import kotlin.text.trimIndent

class TTSTask {
    lateinit var segmentId: String
    lateinit var texts: List<TextSegment>
    var minCacheSize = -1
    /**
     * Until it is set, type stays -1. toString labels every value other than TASK_TYPE_COMMON as a
     * play task, -1 included.
     */
    var type: Int = -1
    var isStream: Boolean = true
    lateinit var config: TTSConfig
    lateinit var clientId: String

    override fun toString(): String {
        // type 为 1 时是普通任务
        return """
            --------合成任务------------------
            段落ID=$segmentId
            切分后文本数量=${texts.size}
            缓冲最小阈值=$minCacheSize
            任务类型=${if (type == TTSConstants.TASK_TYPE_COMMON) "普通任务" else "播放任务"}
            配置=$config
            clientId=$clientId
            -----------------END-------------
        """.trimIndent()
    }
}
