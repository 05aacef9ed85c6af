/*
 * A callback taking a nullable OQWAdvertisingDetail, ignoring it and doing nothing.
 */
package com.dianping.horai.utils

import com.dianping.horai.mapimodel.OQWAdvertisingDetail

object GetAppConfigDefaultFinishHandler : (OQWAdvertisingDetail?) -> Unit {
    override fun invoke(it: OQWAdvertisingDetail?) {

    }
}
