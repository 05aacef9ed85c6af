/*
 * Accepts a possibly null string and does nothing with it.
 */
package com.dianping.horai.common

/**
 * @desc 排队统计接口空回调
 */
internal object QueueStatisticalStringAction : (String?) -> Unit {
    override fun invoke(value: String?) {

    }
}
