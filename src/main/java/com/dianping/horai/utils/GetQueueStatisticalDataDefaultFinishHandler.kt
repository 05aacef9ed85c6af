/*
 * A callback accepting a nullable OQWStatisticalDataResponse; invoking it leaves everything
 * unchanged.
 */
package com.dianping.horai.utils

import com.dianping.horai.mapimodel.OQWStatisticalDataResponse

object GetQueueStatisticalDataDefaultFinishHandler : (OQWStatisticalDataResponse?) -> Unit {
    override fun invoke(it: OQWStatisticalDataResponse?) {

    }
}
