/*
 * A callback taking a nullable String, which it discards without any action.
 */
package com.dianping.horai.utils

object GetQueueStatisticalDataDefaultFailHandler : (String?) -> Unit {
    override fun invoke(it: String?) {

    }
}
