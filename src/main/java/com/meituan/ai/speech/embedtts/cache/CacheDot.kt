/*
 * Holds one text segment's synthesized audio and tracks its progress through the status codes in
 * the companion object.
 */
package com.meituan.ai.speech.embedtts.cache

import com.meituan.ai.speech.embedtts.text.TextSegment

import java.util.ArrayList

/**
 * 缓存
 */
class CacheDot {
    lateinit var segmentId: String
    lateinit var textId: String
    lateinit var text: TextSegment
    var index: Int = -1
    /**
     * Starts at 0, which matches none of the companion status codes.
     */
    var dotStatus = 0
    /**
     * Grows byte by byte as audio arrives.
     */
    var data = ArrayList<Byte>()
    var isOutputing: Boolean = false

    companion object {
        const val SYN_START = 11                // 合成中，尚无数据
        const val BUFFER_FROM_CACHE_OR_NET = 12 // 已收到部分数据
        const val ORIGINAL_DATA_COMPLETE = 13   // 数据已全部收到
        const val DOT_DATA_USED = 14            // 数据已移入输出缓存
    }
}
