/*
 * Buffers synthesized speech for one text segment and hands it to a player in text order.
 * translateToVoices turns each text of the task into a CacheDot and starts the requests.
 * appendCache and completeCache add each text's bytes to its dot, then move them in order through
 * updateDotDataAndStatus into outputVoiceData, a list of 1 MiB byte chunks. checkNoticePlay tells
 * the callback once enough is buffered, and the player pulls bytes with getVoiceData, which
 * consumes chunks from the head. cacheStatus links the writer and reader sides, and destroy leaves
 * the instance refusing new tasks.
 */
package com.meituan.ai.speech.embedtts.cache.impl

import com.meituan.ai.speech.embedtts.TTSTask
import com.meituan.ai.speech.embedtts.cache.CacheDot
import com.meituan.ai.speech.embedtts.constant.CacheStatus
import com.meituan.ai.speech.embedtts.data.RequestData
import com.meituan.ai.speech.embedtts.log.SPLog
import java.util.LinkedList
import java.util.concurrent.Executors
import java.util.concurrent.locks.ReentrantReadWriteLock

/**
 * description: 语音缓存输出器实现
 *
 */
class PlayVoiceCache : BaseVoiceCache() {
    override val tag = "PlayVoiceCache"
    private var currentTask: TTSTask? = null
    /**
     * Goes from WAITING to START on a new task, to RETURN_READY when the player is told, to
     * RETURNING while bytes go out, to BUFFERING when a read finds too little, and to COMPLETE
     * when all is read; DESTROY blocks further input.
     */
    private var cacheStatus = CacheStatus.WAITING
    /**
     * One dot per text of the current task, in task order; the list position is the index that
     * appendCache and completeCache look up.
     */
    private val cache: LinkedList<CacheDot> = LinkedList()
    /**
     * Chunks hold at most VOICE_CACHE_ELEMENT_MAX_SIZE bytes; reads come only from the first chunk
     * and writes go only to the last.
     */
    private val outputVoiceData = LinkedList<ArrayList<Byte>>()
    private var outputVoiceCacheReadPosition = 0
    /**
     * After a write this equals outputVoiceData.size - 1, and getVoiceData lowers it for each
     * dropped chunk; getVoiceCacheLastSize relies on this to count the full middle chunks.
     */
    private var currentWriteVoiceCacheIndex = 0
    private val threadPool = Executors.newFixedThreadPool(5)
    /**
     * Lets checkNoticePlay signal ready below the minimum buffer once the last dot has been
     * fetched.
     */
    private var isGetDataComplete = false
    /**
     * 1,048,576 bytes per chunk.
     */
    private val VOICE_CACHE_ELEMENT_MAX_SIZE = 1024 * 1024
    /**
     * While false, a receiving dot's bytes stay in the dot until the backlog reaches minCacheSize;
     * getVoiceData clears it on underrun so this gate applies again.
     */
    private var isOutputVoiceCache = false
    private val lock = ReentrantReadWriteLock()

    /**
     * 输入一个新文本分片，把它的内容添加至缓存结构
     */
    override fun translateToVoices(task: TTSTask) {
        if (SPLog.isDebug) {
            SPLog.d(tag, "添加新的合成任务task=$task")
        }
        // A task already in place makes this call do nothing; only destroy sets currentTask back
        // to null here.
        if (currentTask != null) {
            return
        }
        if (cacheStatus != CacheStatus.WAITING && cacheStatus != CacheStatus.COMPLETE) {
            return
        }
        currentTask = task
        currentTask?.let {
            val length = it.texts.size
            for (i in 0 until length) {
                val dot = CacheDot()
                dot.segmentId = it.segmentId
                dot.textId = it.texts[i].textId
                dot.index = it.texts[i].index
                dot.text = it.texts[i]
                dot.dotStatus = CacheStatus.DOT_WAITING
                cache.add(dot)
            }
            requestVoices(it)
        }

        // The status and end flag are set only after the dots exist and requestVoices has been
        // called.
        cacheStatus = CacheStatus.START
        isGetDataComplete = false
    }

    /**
     * 接收模型返回的语音分片，并添加至列表中
     */
    override fun appendCache(segmentId: String, textId: String, index: Int, data: ByteArray) {
        if (SPLog.isDebug) {
            SPLog.d(
                tag, """[appendCache]
            获取数据
            segmentId:$segmentId
            textId:$textId
            index:$index
            data_size:${data.size}
        """.trimIndent()
            )
        }
        // Chunks for another segment, or after destroy, are dropped.
        if (currentTask?.segmentId != segmentId || cacheStatus == CacheStatus.DESTROY) {
            return
        }
        synchronized(cache) {

            // index is the dot's list position; indexes out of range are ignored.
            if (index < 0 || index >= cache.size) {
                return
            }
            try {
                val dot = cache[index]
                dot.data.addAll(data.toMutableList())
                dot.dotStatus = CacheStatus.DOT_RECEIVING
                // The new bytes stay in the dot until updateDotDataAndStatus moves them in text
                // order; only then can checkNoticePlay count them.
                updateDotDataAndStatus(index)
                checkNoticePlay(index)
            } catch (e: Exception) {
                SPLog.e(tag, "appendCache ex=" + e.toString() + "\n" + e.stackTrace.joinToString("") { "$it\n" })
            }
        }
    }

    /**
     * 获取文本分片推理结束的通知
     */
    override fun completeCache(
        segmentId: String,
        textId: String,
        index: Int,
        requestDatas: List<RequestData>
    ) {
        if (SPLog.isDebug) {
            SPLog.d(
                tag, """[completeCache]
            获取数据完成
            segmentId:$segmentId
            textId:$textId
            index:$index
        """.trimIndent()
            )
        }
        if (currentTask?.segmentId != segmentId || cacheStatus == CacheStatus.DESTROY) {
            return
        }
        synchronized(cache) {
            if (index < 0 || index >= cache.size) {
                return
            }
            try {
                val dot = cache[index]
                // Marking the dot complete lets updateDotDataAndStatus flush all its remaining
                // bytes once every earlier dot has been fetched.
                dot.dotStatus = CacheStatus.DOT_COMPLETE
                updateDotDataAndStatus(index)
                checkNoticePlay(index)
            } catch (e: Exception) {
                SPLog.e(
                    tag,
                    "completeCache ex=" + e.toString() + "\n" + e.stackTrace.joinToString("") { "$it\n" })
            }
        }
    }

    /**
     * 任务合成失败，通知回调
     */
    override fun failed(segment: String, code: Int, message: String?) {
        currentTask?.also {
            callback?.noticeTaskFailed(it, code, message)
        }
    }

    /**
     * 检查是否通知播放器播放
     */
    private fun checkNoticePlay(index: Int) {
        if (cacheStatus == CacheStatus.DESTROY) {
            return
        }

        // If the size calculation throws, lastSize stays 0, so only the end-of-data condition can
        // fire.
        var lastSize = 0
        try {
            lastSize = getVoiceCacheLastSize()
        } catch (e: Exception) {
        }
        val minCacheSizeByClient = currentTask?.minCacheSize ?: -1
        if (SPLog.isDebug) {
            SPLog.d(
                tag, """
            检查是否要通知播放器获取数据
            cache_status=${if (cacheStatus == CacheStatus.BUFFERING) "BUFFERING" else if (cacheStatus == CacheStatus.START) "START" else ""}
            is_last_index=${index == cache.size - 1}
            is_get_full_data=$isGetDataComplete
            is_more_than_min_cache=${(lastSize >= minCacheSizeByClient)}
        """.trimIndent()
            )
        }
        // The status moves to RETURN_READY, so ready is sent once per START or BUFFERING phase;
        // e.g. minCacheSize 8000 with 9000 buffered fires, and a null minCacheSize becomes -1, so
        // any amount passes.
        if ((cacheStatus == CacheStatus.BUFFERING || cacheStatus == CacheStatus.START) && ((index == cache.size - 1 && isGetDataComplete) ||
                    (currentTask != null && lastSize >= minCacheSizeByClient)
                    )
        ) {
            // 可以通知播放器取数据
            cacheStatus = CacheStatus.RETURN_READY
            currentTask?.also {
                callback?.noticeTaskSetReady(it)
            }
        }
    }

    /**
     * 更新某个Dot的数据 或者 更改它的状态
     */
    private fun updateDotDataAndStatus(index: Int) {
        if (cacheStatus == CacheStatus.DESTROY) {
            return
        }
        if (currentTask == null) {
            return
        }
        val length = cache.size
        // Walks dots in text order and stops at the first one that cannot be fully flushed, so
        // later bytes never overtake earlier ones; e.g. FETCHED, COMPLETE, RECEIVING flushes the
        // second dot whole, then streams or holds the third and stops.
        for (i in 0 until length) {
            if (cache.isNotEmpty() && cache[i].dotStatus == CacheStatus.DOT_FETCHED_DATA) {
                continue
            }
            if (cache.isNotEmpty() && cache[i].dotStatus == CacheStatus.DOT_COMPLETE) {
                // A complete dot is flushed only when it is first or its predecessor is fetched; a
                // receiving or waiting predecessor has already ended the loop.
                if (i == 0 || (i > 0 && cache.isNotEmpty() && cache[i - 1].dotStatus == CacheStatus.DOT_FETCHED_DATA)
                ) {
                    fetchAllVoiceDataFromDot(i)
                }
            } else if (cache.isNotEmpty() && cache[i].dotStatus == CacheStatus.DOT_RECEIVING) {
                val dot = cache[i]
                if (isOutputVoiceCache) {
                    writeVoiceCache(dot.data)
                    dot.data.clear()
                    break
                } else {
                    var lastSize = 0
                    try {
                        lastSize = getVoiceCacheLastSize()
                    } catch (e: Exception) {
                    }
                    val minCacheSize = currentTask?.minCacheSize ?: -1
                    val currentSize = lastSize + dot.data.size
                    // Example: 3000 buffered plus 2500 pending against a minCacheSize of 5000
                    // gives 5500, so output starts; with 4000 the bytes wait in the dot.
                    if (currentSize >= minCacheSize) {
                        isOutputVoiceCache = true
                        writeVoiceCache(dot.data)
                        dot.data.clear()
                    }
                    break
                }
            } else if (cache.isNotEmpty() && cache[i].dotStatus == CacheStatus.DOT_WAITING) {
                // A dot with no data yet blocks every dot after it.
                break
            }
        }
        // Only a call whose index is the last dot can set the flag, and only if that dot ended up
        // fetched.
        if (index == cache.size - 1 && cache.isNotEmpty() && cache[index].dotStatus == CacheStatus.DOT_FETCHED_DATA) {
            isGetDataComplete = true
        }
    }

    /**
     * 将语音数据写入 输出缓冲区
     */
    private fun writeVoiceCache(data: MutableList<Byte>) {
        // The write lock is shared with getVoiceData's removal of the head chunk.
        lock.writeLock().lock()
        if (outputVoiceData == null) {
            lock.writeLock().unlock()
            return
        }
        if (currentWriteVoiceCacheIndex == outputVoiceData.size) {
            outputVoiceData.add(ArrayList(VOICE_CACHE_ELEMENT_MAX_SIZE + 10))
        }
        var current = outputVoiceData[currentWriteVoiceCacheIndex]
        if (current.size < VOICE_CACHE_ELEMENT_MAX_SIZE) {
            for (b in data) {
                current.add(b)
                // A filled chunk moves the index on and a fresh chunk takes the rest; e.g.
                // 1,048,570 bytes plus a 10-byte write puts 6 bytes in that chunk and 4 in the
                // next.
                if (current.size == VOICE_CACHE_ELEMENT_MAX_SIZE) {
                    currentWriteVoiceCacheIndex++
                    current = ArrayList(VOICE_CACHE_ELEMENT_MAX_SIZE + 10)
                    outputVoiceData.add(current)
                }
            }
        }
        lock.writeLock().unlock()
    }

    /**
     * 将某个Dot的完整语音数据直接写入到输出缓冲区中
     */
    private fun fetchAllVoiceDataFromDot(index: Int) {
        if (cacheStatus == CacheStatus.DESTROY) {
            return
        }
        if (cache.isNotEmpty()) {
            // FETCHED lets the next dot proceed and is what checkComplete looks for on the last
            // dot.
            val dot = cache[index]
            writeVoiceCache(dot.data)
            dot.data.clear()
            dot.dotStatus = CacheStatus.DOT_FETCHED_DATA
        }
    }

    /**
     * 获取语音缓冲数据
     */
    override fun getVoiceData(segmentId: String, buffer: ByteArray): Int {
        // Returns the byte count copied into buffer, -1 to wait and retry, -2 when there is no
        // task or data or all has been read, and -3 for a segmentId other than the current one.
        if (currentTask == null) {
            SPLog.e(tag, "当前任务为空，停止返回数据")
            return -2 // 任务完成，停止数据获取
        }
        if (currentTask?.segmentId != segmentId) {
            SPLog.e(tag, "当前任务错误，停止返回数据")
            return -3 // 停止数据获取
        }
        try {
            // An empty output list also yields -2, before any buffering logic runs.
            if (outputVoiceData.isEmpty() || outputVoiceData[0].isEmpty()) {
                SPLog.e(tag, "当前数据为空")
                return -2  // 任务完成，停止数据获取
            }
        } catch (e: Exception) {
            SPLog.e(
                tag,
                "当前数据为空：" + e.toString() + "\n" + e.stackTrace.joinToString("") { "$it\n" })
            return -2
        }
        // Sizes, indexes and status are read and set under the same lock as the pool threads'
        // appendCache and completeCache, so no chunk or ready notice falls between them.
        synchronized(cache) {
        var lastSize = 0
        try {
            lastSize = getVoiceCacheLastSize() // 返回可输出的语音数据大小
        } catch (e: Exception) {
        }
        val minCacheSize = currentTask?.minCacheSize ?: -1 // 当前客户端需要的最小缓冲
        if (SPLog.isDebug) {
            SPLog.d(
                tag, """
                    可播放语音数据起始点=${outputVoiceCacheReadPosition}
                    可输出语音数据大小=$lastSize
                    当前任务自小缓冲=$minCacheSize
                """.trimIndent()
            )
        }
        try {
            val complete = checkComplete()
            // Until the last dot is fetched, only whole buffers are handed out; after that the
            // remainder may be shorter. Example: a 4096-byte buffer with 10000 buffered returns
            // 4096; 1000 bytes with the last dot fetched returns 1000.
            return if (complete && lastSize > 0 || !complete && lastSize >= buffer.size) {
                // The first read after a ready notice switches to RETURNING; in START or
                // BUFFERING, reads return -1 until checkNoticePlay has fired.
                if (cacheStatus == CacheStatus.RETURN_READY) {
                    cacheStatus = CacheStatus.RETURNING
                }
                if (cacheStatus == CacheStatus.RETURNING) {
                    val minSize = lastSize.coerceAtMost(buffer.size)
                    var current = outputVoiceData[0]
                    // Copies from the head chunk; when it runs out, it is dropped under the write
                    // lock so the write index and the list stay in step.
                    for (i in 0 until minSize) {
                        if (outputVoiceCacheReadPosition < current.size) {
                            buffer[i] = current[outputVoiceCacheReadPosition]
                            outputVoiceCacheReadPosition++
                        } else {
                            // 当前存储的 语音输出缓冲区已经用完
                            lock.writeLock().lock()
                            outputVoiceData.removeAt(0)
                            currentWriteVoiceCacheIndex--
                            outputVoiceCacheReadPosition = 0
                            if (outputVoiceData.size > 0 && outputVoiceData[0].size > 0) {
                                current = outputVoiceData[0]
                                buffer[i] = current[outputVoiceCacheReadPosition]
                                outputVoiceCacheReadPosition++
                            }
                            lock.writeLock().unlock()
                            if (outputVoiceData.size == 0) {
                                break
                            }
                        }
                    }
                    if (SPLog.isDebug) {
                        SPLog.d(tag, "输出语音数据size=$minSize")
                    }
                    minSize
                } else {
                    -1 // 需要获取完之后再播放
                }
            } else if (!complete && lastSize < buffer.size) {
                //当前缓冲的语音数据不足本次读取的大小
                SPLog.d(tag, "语音缓冲中数据获取完")
                // An underrun returns to BUFFERING and clears isOutputVoiceCache, so the writer
                // holds bytes back until minCacheSize is met and checkNoticePlay sends ready
                // again.
                cacheStatus = CacheStatus.BUFFERING
                isOutputVoiceCache = false
                -1 // Data seems not be gotten completely, wait moment.
            } else if (complete && lastSize == 0) {
                SPLog.d(tag, "全部数据获取完成")
                cacheStatus = CacheStatus.COMPLETE
                -2 //任务完成
            } else {
                // Reached only when the last dot is fetched and the computed size is negative.
                SPLog.e(tag, "位置计算错误")
                cacheStatus = CacheStatus.COMPLETE
                -2 //任务完成
            }
        } catch (e: Exception) {
            SPLog.e(tag, e.toString() + "\n" + e.stackTrace.joinToString("") { "$it\n" })
            cacheStatus = CacheStatus.COMPLETE
            return -2 //任务完成
        }
        }
    }

    //计算当前可以输出的最小语音长度
    private fun getVoiceCacheLastSize(): Int {
        if (outputVoiceData.size == 0) {
            return 0
        }
        // Readable bytes are the unread part of the head chunk, the full chunks in between and the
        // tail chunk; e.g. three chunks, write index 2, read position 100 and 500 tail bytes give
        // 1048476 + 1048576 + 500.
        val voiceHeadSize = outputVoiceData[0].size - outputVoiceCacheReadPosition
        val voiceMidSize = if (currentWriteVoiceCacheIndex > 1) {
            (currentWriteVoiceCacheIndex - 1) * VOICE_CACHE_ELEMENT_MAX_SIZE
        } else {
            0
        }
        var voiceTailSize = 0
        if (outputVoiceData.size > 1) {
            voiceTailSize = outputVoiceData[outputVoiceData.size - 1].size
        }
        return voiceHeadSize + voiceMidSize + voiceTailSize
    }

    //检查最后一个文本分片的数据是否已全部写入输出缓冲区
    private fun checkComplete(): Boolean {
        var result = false
        SPLog.d(tag, "checkComplete")
        val count = cache.size
        if (count == 0) {
            return false
        }
        // The loop looks only at the last dot before breaking, so the result is whether that dot
        // is fetched; dots are fetched in order, so all earlier ones are fetched too.
        for (i in count - 1 downTo 0) {
            if (cache.isNotEmpty() && cache[i].dotStatus == CacheStatus.DOT_FETCHED_DATA) {
                result = true
            }
            break
        }
        return result
    }

    override fun destroy() {
        // Pending fetch work is cleared and pool threads are interrupted before state is reset;
        // after shutdownNow the pool rejects any later submitTask.
        clearFetchTask()
        threadPool.shutdownNow()
        currentTask = null
        cache.clear()
        outputVoiceData.clear()
        outputVoiceCacheReadPosition = 0
        isGetDataComplete = false
        // DESTROY makes incoming data, completions and new tasks return early.
        cacheStatus = CacheStatus.DESTROY
        isOutputVoiceCache = false
    }

    fun hasTaskPerforming(): Boolean {
        // True for every state other than WAITING and COMPLETE, including DESTROY.
        return cacheStatus != CacheStatus.WAITING && cacheStatus != CacheStatus.COMPLETE
    }

    override fun submitTask(runnable: Runnable) {
        threadPool.submit(runnable)
    }
}
