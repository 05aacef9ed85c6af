package com.dianping.horai.utils

import com.dianping.horai.mapimodel.OQWShopInfoAllResponse

/**
 * Singleton callback; its parameter is non-null, unlike several sibling callbacks.
 */
object GetShopAllInfo2 : (OQWShopInfoAllResponse) -> Unit {
    override fun invoke(it: OQWShopInfoAllResponse) {

    }
}
