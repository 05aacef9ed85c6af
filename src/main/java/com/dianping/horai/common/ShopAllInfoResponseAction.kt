/*
 * Accepts a non-null shop info response and ignores it, so invoking it has no effect.
 */
package com.dianping.horai.common

import com.dianping.horai.base.mapimodel.OQWShopInfoAllResponse

/**
 * @desc 拉取门店信息回调
 */
internal object ShopAllInfoResponseAction : (OQWShopInfoAllResponse) -> Unit{
    override fun invoke(response: OQWShopInfoAllResponse) {

    }
}
