/*
 * Fetches synthesized voice data for a TTS task and hands the results to a subclass-defined cache.
 * requestVoices passes one job to the subclass's submitTask. That job builds one
 * EmbedVoiceDataFetcher and starts a request on it for each text of the task. Each request's
 * callback sends data chunks to appendCache, errors to failed, and the end of a text to
 * completeCache, tagged with the segment, text id and index. Each fetcher is kept in fetcherList
 * so that clearFetchTask can destroy all of them later.
 */
package com.meituan.ai.speech.embedtts.cache.impl

import com.meituan.ai.speech.embedtts.TTSTask
import com.meituan.ai.speech.embedtts.cache.IVoiceCache
import com.meituan.ai.speech.embedtts.cache.IVoiceCacheManagerCallback
import com.meituan.ai.speech.embedtts.data.DataFetcherTask
import com.meituan.ai.speech.embedtts.data.IVoiceCacheCallback
import com.meituan.ai.speech.embedtts.data.RequestData
import com.meituan.ai.speech.embedtts.data.impl.EmbedVoiceDataFetcher
import com.meituan.ai.speech.embedtts.log.SPLog

/**
 * Subclasses supply the thread that runs the work, the log tag, and the storage behind the three
 * result hooks.
 */
abstract class BaseVoiceCache : IVoiceCache {
    abstract val tag: String

    var callback: IVoiceCacheManagerCallback? = null

    /**
     * Whatever this does with the runnable decides which thread runs the fetch loop; the debug
     * line below logs that thread's name.
     */
    abstract fun submitTask(runnable: Runnable)
    abstract fun appendCache(segment: String, textId: String, index: Int, data: ByteArray)
    abstract fun failed(segment: String, code: Int, message: String?)
    abstract fun completeCache(segment: String, textId: String, index: Int, requestDatas: List<RequestData>)

    override fun requestVoices(task: TTSTask) {
        submitTask(object : Runnable {
            override fun run() {
                if (SPLog.isDebug) {
                    SPLog.d(tag, "缓存 线程 " + Thread.currentThread().name)
                }
                // A single fetcher serves all texts of one task, and a new one is created for
                // every requestVoices call.
                val fetcher = EmbedVoiceDataFetcher()
                // Each text gets its own DataFetcherTask, while client id, segment id and config
                // are copied from the shared TTSTask.
                for (text in task.texts) {
                    val dataTask = DataFetcherTask()
                    dataTask.clientId = task.clientId
                    dataTask.segmentId = task.segmentId
                    dataTask.text = text
                    dataTask.config = task.config
                    dataTask.cacheCallback = object : IVoiceCacheCallback {
                        override fun success(task: DataFetcherTask, data: ByteArray) {
                            if (SPLog.isDebug) {
                                SPLog.d(
                                    tag, ("获取合成数据成功\n" +
                                            "                            segmentId=${task.segmentId}\n" +
                                            "                            index=${task.text.index}\n" +
                                            "                            text=${task.text.text}\n" +
                                            "                            data_size=${data.size}\n" +
                                            "                        ").trimIndent()
                                )
                            }
                            // Chunks carry segment, textId and index, so the subclass can tell
                            // which text and position a chunk belongs to.
                            appendCache(task.segmentId, task.text.textId, task.text.index, data)
                        }

                        override fun failed(task: DataFetcherTask, code: Int, message: String?) {
                            SPLog.e(
                                tag, ("获取语音数据失败\n" +
                                        "                            segmentId=${task.segmentId}\n" +
                                        "                            index=${task.text.index}\n" +
                                        "                            text=${task.text.text}\n" +
                                        "                            code=$code\n" +
                                        "                            message=$message\n" +
                                        "                        ").trimIndent()
                            )
                            // The label is required because, inside this callback object, a bare
                            // failed names the callback's own method and would call itself.
                            this@BaseVoiceCache.failed(task.segmentId, code, message)
                        }

                        override fun complete(task: DataFetcherTask) {
                            if (SPLog.isDebug) {
                                SPLog.d(
                                    tag, ("获取合成数据完成\n" +
                                            "                            segmentId=${task.segmentId}\n" +
                                            "                            index=${task.text.index}\n" +
                                            "                            text=${task.text.text}\n" +
                                            "                        ").trimIndent()
                                )
                            }
                            // The request data is read from the fetcher task at completion time,
                            // not gathered here.
                            completeCache(
                                task.segmentId, task.text.textId, task.text.index,
                                task.requestDatas
                            )
                        }
                    }
                    fetcher.requestVoices(dataTask)
                }
                // The fetcher is added only after every text has been handed to it, so
                // clearFetchTask reaches it only from then on.
                fetcherList.add(fetcher)
            }

        })

    }

    /**
     * The list is created on first use, when either requestVoices' job or clearFetchTask first
     * touches it.
     */
    private val fetcherList by lazy { mutableListOf<EmbedVoiceDataFetcher>() }
    /**
     * Fetchers are destroyed but not removed, so they stay listed and a later call destroys them
     * again.
     */
    fun clearFetchTask() {
        fetcherList.forEach { it.destroy() }
    }

    companion object {
        // getVoiceData results that TTSPlayer understands: -1 buffer and ask again, -3 stop.
        const val CODE_NEED_MORE_DATA = -1
        const val CODE_SEGMENT_VOICE_IS_NOT_PERFORMING = -3
        const val CODE_SEGMENT_VOICE_IS_OUT_OF_DATE = -3
    }
}
