/*
 * Stores per-shop VIP preferences, each key built from a constant prefix followed by getShopId(),
 * so every shop keeps its own flags. isVipStateChange brings the stored VIP flag in line with
 * server detail and may raise the VIP red point. setHasClickedVip lowers it again.
 */
package com.dianping.horai.utils

import com.dianping.horai.manager.redpoint.RedPointManager
import com.dianping.horai.mapimodel.OQWShopConfigDetail
import com.dianping.horai.base.utils.PreferencesUtils

fun isOpenVip(): Boolean = PreferencesUtils.getBoolean(app(), "${VIP_SHOP_WHITE_LIST_USER}${getShopId()}")

fun setIsVip(isVip: Boolean) {
    PreferencesUtils.putBoolean(app(), "${VIP_SHOP_WHITE_LIST_USER}${getShopId()}", isVip)
}

/**
 * Example: stored true and detail null gives vipState false, so false is stored and the result is
 * true. Stored false and isVip 1 stores true and returns true. If the button was never clicked,
 * the red point count also becomes 1.
 */
fun isVipStateChange(detail: OQWShopConfigDetail?): Boolean {
    val currentVipState = isOpenVip()
    var vipState = false
    if (detail?.oQWVipShopDetail != null) {
        vipState = detail.oQWVipShopDetail.isVip == 1
        if (vipState && !hasClickedVip()) {
            RedPointManager.getRedPoint(RedPointManager.VIP_SHOP_RP)?.pointCount = 1
        }
    }
    return if (vipState == currentVipState) {
        false
    } else {
        setIsVip(vipState)
        true
    }
}

fun hasClickedVip(): Boolean = PreferencesUtils.getBoolean(app(), "${VIP_SHOP_HAS_CLICKED_BTN}${getShopId()}", false)

/**
 * Zeroes the red point and marks the button as clicked, so later calls to isVipStateChange no
 * longer set the count back to 1.
 */
fun setHasClickedVip() {
    RedPointManager.getRedPoint(RedPointManager.VIP_SHOP_RP)?.pointCount = 0
    PreferencesUtils.putBoolean(app(), "${VIP_SHOP_HAS_CLICKED_BTN}${getShopId()}", true)
}

fun showGuide1(): Boolean = PreferencesUtils.getBoolean(app(), "${VIP_SHOP_HAS_SHOW_GUIDE}${getShopId()}", false)

fun setHasShowGuide1() {
    PreferencesUtils.putBoolean(app(), "${VIP_SHOP_HAS_SHOW_GUIDE}${getShopId()}", true)
}

fun showGuide2(): Boolean = PreferencesUtils.getBoolean(app(), "${VIP_SHOP_HAS_SHOW_GUIDE_2}${getShopId()}", false)

fun setHasShowGuide2() {
    PreferencesUtils.putBoolean(app(), "${VIP_SHOP_HAS_SHOW_GUIDE_2}${getShopId()}", true)
}

const val VIP_SHOP_WHITE_LIST_USER = "SP_VIP_SHOP_WHITE_LIST_USER"

const val VIP_SHOP_HAS_SHOW_GUIDE = "SP_VIP_SHOP_HAS_SHOW_GUIDE"

const val VIP_SHOP_HAS_SHOW_GUIDE_2 = "SP_VIP_SHOP_HAS_SHOW_GUIDE_2"

const val VIP_SHOP_HAS_CLICKED_BTN = "SP_VIP_SHOP_HAS_CLICKED_BTN" // 是否有点击过vip免排队按钮
