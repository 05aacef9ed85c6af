/*
 * A no-op callback that accepts a possibly null advertising detail and ignores it.
 */
package com.dianping.horai.common

import com.dianping.horai.base.mapimodel.OQWAdvertisingDetail

/**
 * @desc AppConfig接口广告回调
 */
internal object AppConfigAdvertisingAction : (OQWAdvertisingDetail?) -> Unit {
    override fun invoke(detail: OQWAdvertisingDetail?) {

    }
}
