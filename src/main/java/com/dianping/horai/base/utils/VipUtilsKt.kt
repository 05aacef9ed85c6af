/*
 * Stores per-shop VIP flags in preferences, each key suffixed with getShopId() so that shops keep
 * separate values. isOpenVip gates the VIP menu row. isVipStateChange syncs the stored flag with
 * server config and raises the VIP red point until setHasClickedVip clears it. The guide pairs
 * record whether each guide has been shown.
 */
@file:JvmName("VipUtilsKt")

package com.dianping.horai.base.utils

import com.dianping.horai.base.manager.redpoint.RedPointManager
import com.dianping.horai.base.mapimodel.OQWShopConfigDetail

fun isOpenVip(): Boolean {
    return PreferencesUtils.getBoolean(app(), "SP_VIP_SHOP_WHITE_LIST_USER${getShopId()}")
}

fun setIsVip(isVip: Boolean) {
    PreferencesUtils.putBoolean(app(), "SP_VIP_SHOP_WHITE_LIST_USER${getShopId()}", isVip)
}

/**
 * Returns true only when the server value differs from the stored one, and stores the new value
 * first. Example: stored true with a null detail gives res false, so false is stored and true
 * returned; a repeat call then returns false.
 */
fun isVipStateChange(detail: OQWShopConfigDetail?): Boolean {
    val isOpen = isOpenVip()
    // Only isVip equal to 1 counts as VIP. A null detail or nested field counts as not VIP.
    val res = detail?.oQWVipShopDetail?.isVip == 1
    if (res) {
        // While the shop is VIP and the button is unclicked, the count is set to 1 on every call,
        // not only when the state changes.
        if (!hasClickedVip()) {
            RedPointManager.instance.getRedPoint(
                    RedPointManager.instance.VIP_SHOP_RP)?.pointCount = 1
        }
    }
    if (res != isOpen) {
        setIsVip(res)
        return true
    }
    return false
}

fun hasClickedVip(): Boolean {
    return PreferencesUtils.getBoolean(app(), "SP_VIP_SHOP_HAS_CLICKED_BTN${getShopId()}", false)
}

fun setHasClickedVip() {
    RedPointManager.instance.getRedPoint(
            RedPointManager.instance.VIP_SHOP_RP)?.pointCount = 0
    PreferencesUtils.putBoolean(app(), "SP_VIP_SHOP_HAS_CLICKED_BTN${getShopId()}", true)
}

/**
 * Returns true once setHasShowGuide1 has run for this shop, and defaults to false.
 */
fun showGuide1(): Boolean {
    return PreferencesUtils.getBoolean(app(), "SP_VIP_SHOP_HAS_SHOW_GUIDE${getShopId()}", false)
}

fun setHasShowGuide1() {
    PreferencesUtils.putBoolean(app(), "SP_VIP_SHOP_HAS_SHOW_GUIDE${getShopId()}", true)
}

fun showGuide2(): Boolean {
    return PreferencesUtils.getBoolean(app(), "SP_VIP_SHOP_HAS_SHOW_GUIDE_2${getShopId()}", false)
}

fun setHasShowGuide2() {
    PreferencesUtils.putBoolean(app(), "SP_VIP_SHOP_HAS_SHOW_GUIDE_2${getShopId()}", true)
}
