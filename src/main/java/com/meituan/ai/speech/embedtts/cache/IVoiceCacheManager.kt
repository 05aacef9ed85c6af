/*
 * Contract for handling two kinds of synthesis task, common and play. Each kind has its own append
 * method and its own data reader keyed by segment id. Readiness and failure are reported through
 * the callback.
 */
package com.meituan.ai.speech.embedtts.cache

import com.meituan.ai.speech.embedtts.TTSTask

interface IVoiceCacheManager {


    /**
     * Sets the receiver of the ready and failed notices.
     */
    fun setCallback(callback: IVoiceCacheManagerCallback)

    /**
     * 插入播放任务
     */
    fun appendPlayTTSTask(task: TTSTask)

    /**
     * 插入普通任务
     */
    fun appendTTSTask(task: TTSTask)

    /**
     * 获取普通任务语音数据
     */
    fun getVoiceData(segmentId: String, buffer: ByteArray): Int

    /**
     * 获取特定任务的语音数据
     */
    fun getPlayVoiceData(segmentId: String, buffer: ByteArray): Int

    /**
     * 是否还有播放任务未完成
     */
    fun hasPlayTaskPerforming(): Boolean


    /**
     * 清空未被播放的语音
     */
    fun clearNoPlayVoice()

    /**
     * 清空播放任务
     */
    fun clearPlayVoice()

}
