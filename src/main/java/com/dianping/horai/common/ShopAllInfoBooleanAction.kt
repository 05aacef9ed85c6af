/*
 * Accepts a Boolean and ignores it; invoking this callback has no effect.
 */
package com.dianping.horai.common

/**
 * @desc 拉取门店信息空回调
 */
internal object ShopAllInfoBooleanAction : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {

    }
}
