/*
 * Checks text before synthesis and returns 0 if it passes, or a negative error code. The checks
 * run in a fixed order, so the first failure wins: empty or whitespace-only text, then more than
 * 1000 characters after trimming, then text made only of the listed punctuation.
 */
package com.meituan.ai.speech.embedtts.utils

import android.text.TextUtils

object TextCheckUtils {

    // Synthesis text max length
    const val MAX_TEXT_LENGTH = 1000

    // Text error state
    const val TEXT_IS_EMPTY = -0x1
    const val TEXT_IS_TOO_LONG = -0x2
    const val TEXT_IS_ALL_PUNCTUATION = -0x3

    /**
     * 检查合成文本，返回检验结果。
     *
     * @param text  原始文本
     * @return 错误码
     */
    fun checkSynthesisText(text: String): Int {
        // check text is null or empty
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
            return TEXT_IS_EMPTY
        }

        // 去掉空格，检查有效长度
        val newText = text.trim()
        // Length is counted after trimming, so surrounding whitespace does not count toward the
        // limit.
        if (newText.length > MAX_TEXT_LENGTH) {
            return TEXT_IS_TOO_LONG
        }

        // check text is all punctuation
        return if (isTextAllPunctuation(newText)) {
            TEXT_IS_ALL_PUNCTUATION
        } else 0
    }

    private fun isTextAllPunctuation(inputString: String): Boolean {
        // Both arrays are joined on every call.
        val punctuations = DEFAULT_PAUSE_PUNCTUATION + DEFAULT_NON_PAUSE_PUNCTUATION
        for (i in inputString.indices) {
            val c = inputString[i]
            for (j in punctuations.indices) {
                if (c == punctuations[j]) {
                    break
                }
                // Reaching the last entry without a match means this character is not punctuation.
                // For example, "。a" fails on 'a'.
                if (j == punctuations.size - 1) {
                    return false
                }
            }
        }
        // This is reached only when every character matched an entry, as with "?!". A space
        // between them, as in "? !", has no entry, so that text returns false.
        return true
    }

    // pause punctuation
    private val DEFAULT_PAUSE_PUNCTUATION = arrayOf(
            '，', '。', '？', '！', '、', '；',
            ',', '.', '?', '!', ';', '（', '(')

    // non pause punctuation
    private val DEFAULT_NON_PAUSE_PUNCTUATION = arrayOf(
            '：', '“', '”', '‘', '’', '）', '【', '】', '—', '…',
            '～', '·', '《', '》', '〈', '〉', '"', '\'',
            ')', '[', ']', '~', '-', '<', '>', '$', '%',
            '/', '\\')

}
