/*
 * Callbacks for one queue action, keyed by code, and for data changes.
 */
package com.dianping.horai.base.impl

import com.dianping.horai.base.model.QueueInfo

interface OnQueueChangeListener {

    fun onQueueAction(code: String, queueInfo: QueueInfo)
    fun onQueueDataChange()
}
