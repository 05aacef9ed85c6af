/*
 * Data class pairing a reassignable code with a fixed time and a QueueInfo.
 */
package com.dianping.horai.constants

import com.dianping.horai.model.QueueInfo

data class QueueData(var code: String, val time: Long, val obj: QueueInfo)
