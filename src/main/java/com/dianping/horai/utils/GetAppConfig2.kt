package com.dianping.horai.utils

import com.dianping.horai.mapimodel.OQWAdvertisingDetail

/**
 * Singleton callback; accepts a null detail, so callers needn't check first.
 */
object GetAppConfig2 : (OQWAdvertisingDetail?) -> Unit {
    override fun invoke(it: OQWAdvertisingDetail?) {

    }
}
