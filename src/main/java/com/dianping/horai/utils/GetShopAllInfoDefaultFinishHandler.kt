/*
 * A callback requiring a non-null OQWShopInfoAllResponse, which it ignores entirely.
 */
package com.dianping.horai.utils

import com.dianping.horai.mapimodel.OQWShopInfoAllResponse

object GetShopAllInfoDefaultFinishHandler : (OQWShopInfoAllResponse) -> Unit {
    override fun invoke(it: OQWShopInfoAllResponse) {

    }
}
