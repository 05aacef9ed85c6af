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
    var dotStatus = 0
    /**
     * Bytes are stored boxed, and each instance starts with its own empty list.
     */
    var data = ArrayList<Byte>()
    var isOutputing: Boolean = false
}
