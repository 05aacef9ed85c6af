/*
 * Holds one text piece with its ids; index is -1 until set.
 */
package com.meituan.ai.speech.embedtts.text

class TextSegment {

    lateinit var segmentId: String
    lateinit var textId: String
    lateinit var text: String
    var index: Int = -1
}
