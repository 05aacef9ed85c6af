/*
 * Contract for a cache that synthesizes a task's text and later hands back the audio by segment
 * id.
 */
package com.meituan.ai.speech.embedtts.cache

import com.meituan.ai.speech.embedtts.TTSTask

interface IVoiceCache {

    /**
     * 请求合成
     *
     */
    fun requestVoices(task: TTSTask)

    /**
     * 将文本合成数据存入到cache
     *
     */
    fun translateToVoices(task: TTSTask)

    /**
     * 合成器语音数据
     */
    fun getVoiceData(segmentId: String, buffer: ByteArray): Int


    /**
     * 销毁
     */
    fun destroy()
}
