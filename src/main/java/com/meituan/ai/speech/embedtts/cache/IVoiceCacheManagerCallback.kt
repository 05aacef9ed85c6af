/*
 * Receives task outcomes: either ready, or failed with a code and a message that may be null.
 */
package com.meituan.ai.speech.embedtts.cache

import com.meituan.ai.speech.embedtts.TTSTask

interface IVoiceCacheManagerCallback {

    /**
     * 任务合成就绪
     */
    fun noticeTaskSetReady(task: TTSTask)

    /**
     * 任务合成失败
     */
    fun noticeTaskFailed(task: TTSTask, code: Int, message: String?)

}
