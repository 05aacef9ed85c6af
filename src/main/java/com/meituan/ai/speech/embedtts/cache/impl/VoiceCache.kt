/*
 * Keeps synthesized speech per segment in memory and hands it to a reader in text order.
 * translateToVoices registers a VoiceCacheDot with one CacheDot per text and requests the audio.
 * appendCache and completeCache feed bytes and completion into those dots, and
 * updateDotDataAndStatus moves them in order into one output byte list. checkNoticePlay tells the
 * callback when enough unread bytes exist, and getVoiceData drains that list into the caller's
 * buffer until the segment is removed; the map and each entry are guarded by synchronized blocks.
 */
package com.meituan.ai.speech.embedtts.cache.impl

import com.meituan.ai.speech.embedtts.TTSTask
import com.meituan.ai.speech.embedtts.cache.CacheDot
import com.meituan.ai.speech.embedtts.data.RequestData
import com.meituan.ai.speech.embedtts.log.SPLog
import java.util.LinkedList
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/**
 *
 * 声音缓存管理实现
 */
class VoiceCache : BaseVoiceCache() {
    override val tag = "VoiceCache"
    private val thread = Executors.newFixedThreadPool(5)
    /**
     * Keyed by segment id; translateToVoices adds entries and getVoiceData removes one once it has
     * been fully read.
     */
    private val cache = HashMap<String, VoiceCacheDot>()
    override fun submitTask(runnable: Runnable) {
        thread.submit(runnable)
    }

    override fun destroy() {
        thread.shutdown()
        cache.clear()
        clearFetchTask()
    }

    /**
     * Marks the dot as fully received and reruns the ordering pass, so it can be flushed once
     * every earlier dot is used; unknown segments and out-of-range indexes are ignored.
     */
    override fun completeCache(segment: String, textId: String, index: Int, requestDatas: List<RequestData>) {
        if (SPLog.isDebug) {
            SPLog.d(
                tag, """[completeCache]
            获取数据完成
            segmentId:$segment
            textId:$textId
            index:$index
        """.trimIndent()
            )
        }
        cache[segment]?.apply {
            synchronized(this) {
                if (index < cacheDot.size) {
                    cacheDot[index].dotStatus = CacheDot.ORIGINAL_DATA_COMPLETE
                    updateDotDataAndStatus(segment, index)
                    checkNoticePlay(segment, index)
                }
            }
        }
    }

    /**
     * Returns the bytes copied, or a code: not performing for an unknown segment or one not in
     * PLAYING, out of date when the stored task has another segment id, need-more-data when all
     * output is read but synthesis continues, and -2 after the last byte, when the segment is
     * dropped.
     */
    override fun getVoiceData(segmentId: String, buffer: ByteArray): Int {
        return synchronized(cache) {
        // Lock order is the map first, then the entry; appendCache and completeCache take only the
        // entry's lock.
        synchronized(cache[segmentId] ?: return CODE_SEGMENT_VOICE_IS_NOT_PERFORMING) {
        if(cache[segmentId] == null){
            return CODE_SEGMENT_VOICE_IS_NOT_PERFORMING
        }
        if (cache[segmentId] != null) {
            if(cache[segmentId]!!.task.segmentId != segmentId){
                return CODE_SEGMENT_VOICE_IS_OUT_OF_DATE
            }
            // The read position only grows by what was copied out, so a negative result means the
            // bookkeeping broke and is raised as an exception.
            val canUseCacheSize: Int = cache[segmentId]!!.outputVoiceData.size - cache[segmentId]!!.outputVoiceCacheReadPosition.get()
            if (canUseCacheSize <= 0) {
                return if (canUseCacheSize != 0) {
                    throw  RuntimeException("位置计算错误")
                } else {
                    if (cache[segmentId]!!.isGetDataComplete) {
                        cache[segmentId]!!.cacheStatus = VoiceCacheDot.HAS_PLAY_COMPLETE
                        cache.remove(segmentId)
                        -2
                    } else {
                        cache[segmentId]!!.cacheStatus = VoiceCacheDot.WAITING_MORE_DATA
                        // Clearing this makes updateDotDataAndStatus wait again until unread plus
                        // buffered bytes reach minCacheSize, and lets checkNoticePlay signal ready
                        // again.
                        cache[segmentId]!!.isOutputVoiceCache = false
                        CODE_NEED_MORE_DATA
                    }
                }
            }
            // The first read after the ready notice switches to PLAYING; in START_CACHE or
            // WAITING_MORE_DATA nothing is copied.
            if (cache[segmentId]!!.cacheStatus == VoiceCacheDot.READY_PLAY) {
                cache[segmentId]!!.cacheStatus = VoiceCacheDot.PLAYING
            }
            if (cache[segmentId]!!.cacheStatus == VoiceCacheDot.PLAYING) {
                // With 3000 unread bytes and a 1024-byte buffer, 1024 are copied and 1976 remain
                // for the next call.
                val takeSize: Int = Math.min(canUseCacheSize, buffer.size)
                for (i in 0 until takeSize) {
                    buffer[i] =
                        cache[segmentId]!!.outputVoiceData[cache[segmentId]!!.outputVoiceCacheReadPosition.get() + i]
                }
                cache[segmentId]!!.outputVoiceCacheReadPosition.set(cache[segmentId]!!.outputVoiceCacheReadPosition.get()+takeSize)
                return takeSize
            }

            return CODE_SEGMENT_VOICE_IS_NOT_PERFORMING
        }

        return CODE_SEGMENT_VOICE_IS_NOT_PERFORMING
        }
        }
    }

    /**
     * Adds bytes to the dot at index and marks it as still receiving; the ordering pass decides
     * whether they reach the output yet.
     */
    override fun appendCache(segment: String, textId: String, index: Int, data: ByteArray) {
        if (SPLog.isDebug) {
            SPLog.d(
                tag, """[appendCache]
            获取数据
            segmentId:$segment
            textId:$textId
            index:$index
            data_size:${data.size}
        """.trimIndent()
            )
        }
        cache[segment]?.apply {
            synchronized(this) {
                if (index < cacheDot.size) {
                    cacheDot[index].apply {
                        this.data.addAll(data.toMutableList())
                        dotStatus = CacheDot.BUFFER_FROM_CACHE_OR_NET
                    }
                    updateDotDataAndStatus(segment, index)
                    checkNoticePlay(segment, index)
                }
            }

        }
    }

    /**
     * Notifies only from START_CACHE or WAITING_MORE_DATA, so more data during READY_PLAY or
     * PLAYING triggers no new notice until a reader runs dry.
     */
    private fun checkNoticePlay(segmentId: String, index: Int) {
        cache[segmentId]?.apply {
            if (SPLog.isDebug) {
                SPLog.d(
                    tag, """
            检查是否要通知播放器获取数据
            cache_status=${
                    when (cacheStatus) {
                        VoiceCacheDot.WAITING_MORE_DATA -> "BUFFERING"
                        VoiceCacheDot.START_CACHE -> "START"
                        else -> ""
                    }
                    }
            is_last_index=${index == cacheDot.size - 1}
            is_get_full_data=${isGetDataComplete}
            is_more_than_min_cache=${(outputVoiceData.size - outputVoiceCacheReadPosition.get()) >= task.minCacheSize}
            """.trimIndent()
                )
            }

            if (cacheStatus == VoiceCacheDot.WAITING_MORE_DATA || cacheStatus == VoiceCacheDot.START_CACHE) {
                // Ready means every dot has been used, or the unread bytes reach the task's
                // minCacheSize.
                if (isGetDataComplete || (outputVoiceData.size - outputVoiceCacheReadPosition.get()) >= task.minCacheSize) {
                    cacheStatus = VoiceCacheDot.READY_PLAY
                    callback?.noticeTaskSetReady(task)
                }
            }
        }
    }

    /**
     * Walks dots in text order and stops at the first one still synthesizing or buffering, so
     * audio is never appended out of order.
     */
    private fun updateDotDataAndStatus(segmentId: String, index: Int) {
        if (cache[segmentId] == null) {
            return
        }
        cache[segmentId]?.apply {
            synchronized(this) {
                for (i in 0 until cacheDot.size) {
                    if (cacheDot[i].dotStatus == CacheDot.DOT_DATA_USED) {
                        continue
                    }
                    if (cacheDot[i].dotStatus == CacheDot.ORIGINAL_DATA_COMPLETE) {
                        // A completed dot is flushed only when it is first or its predecessor is
                        // used; after flushing, the next completed dot can follow in the same
                        // pass.
                        if (i == 0 || (i > 0 && cacheDot[i - 1].dotStatus == CacheDot.DOT_DATA_USED)) {
                            fetchVoiceDataFromDot(segmentId, i)
                        }
                        continue
                    }
                    if (cacheDot[i].dotStatus == CacheDot.BUFFER_FROM_CACHE_OR_NET) {
                        // Once output has started, buffered bytes pass straight through, and the
                        // dot stays buffering until completeCache marks it.
                        if (isOutputVoiceCache) {
                            outputVoiceData.addAll(cacheDot[i].data)
                            cacheDot[i].data.clear()
                            break
                        }
                        // Before output starts, bytes move only if they bring the unread total to
                        // minCacheSize: with a minimum of 1000 and 200 unread, a 900-byte dot
                        // moves (1100) and a 700-byte dot waits (900).
                        if ((outputVoiceData.size - outputVoiceCacheReadPosition.get()) + cacheDot[i].data.size >= task.minCacheSize) {
                            isOutputVoiceCache = true
                            outputVoiceData.addAll(cacheDot[i].data)
                            cacheDot[i].data.clear()
                        }
                        break
                    }
                    if (cacheDot[i].dotStatus == CacheDot.SYN_START) {
                        break
                    }
                }
                // isGetDataComplete is set once the last dot has been used.
                if (cacheDot[cacheDot.size - 1].dotStatus == CacheDot.DOT_DATA_USED) {
                    isGetDataComplete = true
                }
            }
        }
    }

    private fun fetchVoiceDataFromDot(segmentId: String, index: Int) {
        cache[segmentId]?.apply {
            outputVoiceData.addAll(this.cacheDot[index].data)
            cacheDot[index].data.clear()
            cacheDot[index].dotStatus = CacheDot.DOT_DATA_USED
        }
    }

    /**
     * Publishes the entry under the map lock before requestVoices, so arriving data finds it; a
     * task with an existing segment id replaces the earlier entry.
     */
    override fun translateToVoices(task: TTSTask) {
        val cacheDot = VoiceCacheDot()
        cacheDot.task = task
        for (i in task.texts.indices) {
            val cache = CacheDot()
            cache.apply {
                segmentId = task.segmentId
                textId = task.texts[i].textId
                index = task.texts[i].index
                text = task.texts[i]
                dotStatus = CacheDot.SYN_START
            }
            cacheDot.cacheDot.add(cache)
        }
        cacheDot.cacheStatus = VoiceCacheDot.START_CACHE
        synchronized(cache) { cache[task.segmentId] = cacheDot }
        requestVoices(task)
    }

    override fun failed(segment: String, code: Int, message: String?) {
        // For an unknown segment it returns without calling back.
        callback?.noticeTaskFailed(cache[segment]?.task?: return,code,message)
    }

    /**
     * 缓存点位
     */
    class VoiceCacheDot {
        lateinit var task: TTSTask
        val cacheDot = LinkedList<CacheDot>()
        /**
         * Starts at 1, none of the constants below; translateToVoices sets START_CACHE before
         * publishing.
         */
        var cacheStatus = 1
        /**
         * Bytes already read stay in the list and are skipped through
         * outputVoiceCacheReadPosition.
         */
        val outputVoiceData = ArrayList<Byte>()
        var outputVoiceCacheReadPosition = AtomicInteger(0)
        var isOutputVoiceCache = false
        /**
         * Set once the last dot is used; getVoiceData then removes the segment when the reader
         * catches up.
         */
        var isGetDataComplete = false

        /**
         * 状态描述
         * 1.缓存开始 在开始缓存数据时初始化状态为缓存开始，之后完成缓存处理缓存时，会进行检测，若至少一个缓存点位达到播放缓存时间阈值，则可以状态变更为[READY_PLAY]，并通知播放器播放
         * 2.开始播放 将状态的播放数据给到播放器播放
         * 注:[WAITING_MORE_DATA]状态会在读取的数据不够时被置为需要更多数据状态，待完成缓存处理完成后，需要再次检测是否需要更多数据。 若不需要则无需处理。若需要更多数据，则需要在处理结果后，手动通知播放器再次播放本片段数据
         */
        companion object {
            const val START_CACHE = 2   //启动缓存
            const val WAITING_MORE_DATA = 3     //正在等待更多数据
            const val READY_PLAY = 4            // 已准备好播放数据
            const val PLAYING = 5               //正在播放
            const val HAS_PLAY_COMPLETE = 6     //已经播放完成
        }
    }
}
