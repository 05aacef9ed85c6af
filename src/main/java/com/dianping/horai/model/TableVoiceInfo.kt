/*
 * Mutable voice entry whose key is the only parameter with a default.
 */
package com.dianping.horai.model

data class TableVoiceInfo(var key: String = "", var status: Int, var url: String, var customFlag: Int)
