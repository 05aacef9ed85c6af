/*
 * Bundles a mutable code string with a fixed Long time and a fixed QueueInfo.
 */
package com.dianping.horai.base.constants

import com.dianping.horai.base.model.QueueInfo

data class QueueData(var code: String, val time: Long, val obj: QueueInfo) {
}
