/*
 * Builds a string of the exception's toString followed by every stack frame, each on its own line
 * ending in a newline.
 */
package com.meituan.ai.speech.embedtts.utils

import android.support.annotation.Keep

@Keep
fun Any.getExceptionMessage(e: Exception): String {
    val stringBuilder = StringBuilder()
    stringBuilder.append(e.toString() + "\n")
    for (it in e.stackTrace) {
        stringBuilder.append(it.toString() + "\n")
    }
    return stringBuilder.toString()
}
