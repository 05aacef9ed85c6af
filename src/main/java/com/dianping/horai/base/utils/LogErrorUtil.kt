package com.dianping.horai.base.utils

/**
 * Records a connection fault: "1" the sync has failed for over a minute (network down), "2" a TV
 * link failed.
 */
fun logNetWorkAndTvError(type: String) {
    val what = when (type) {
        "1" -> "sync failed for over a minute"
        "2" -> "tv connection error"
        else -> "error $type"
    }
    errorLog("log_tag_exception_error", what)
    sendNovaCodeLog("LogErrorUtil", "logNetWorkAndTvError", what)
}
