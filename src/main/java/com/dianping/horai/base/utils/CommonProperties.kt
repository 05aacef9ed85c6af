package com.dianping.horai.base.utils

import com.dianping.horai.base.manager.config.IGlobalConfig

// Property and function forms of values that CommonUtils.kt and LogUtils.kt declare the other way
// round (a Kotlin caller can't call a property's getter by name, nor read a function as a property).

/** The current shop id. */
val shopId: Int
    get() = getShopId()

/** The phone or tablet screen config. */
val screenConfig: IGlobalConfig
    get() = getScreenConfig()

fun getLogState(): Int = logState

fun getCurrentPageMode(): Int = currentPageMode

fun getREQUEST_CODE_PERMISSION(): Int = REQUEST_CODE_PERMISSION
