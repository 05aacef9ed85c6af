/*
 * Accepts a possibly null statistical data response and does nothing with it.
 */
package com.dianping.horai.common

import com.dianping.horai.base.mapimodel.OQWStatisticalDataResponse

/**
 * @desc 排队统计接口空回调
 */
internal object QueueStatisticalResponseAction : (OQWStatisticalDataResponse?) -> Unit {
    override fun invoke(response: OQWStatisticalDataResponse?) {

    }
}
