/*
 * Shows the anti-scalper detail screen. It inflates activity_anti_scalper_detail and sets an
 * action bar titled 取号详情, with true as the second argument. The companion exposes three string
 * constants named as intent extra keys.
 */
package com.dianping.horai.activity

import android.os.Bundle
import com.dianping.horai.base.base.BaseHoraiActivity
import com.dianping.horai.common.R

/**
 * 防插队 - 取号详情
 */
class AntiScalperDetailActivity : BaseHoraiActivity() {

    override fun pageName(): String = "anti_scalper_detail"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_anti_scalper_detail)
        initActionBar("取号详情", true)
    }

    companion object {
        const val EXTRA_ORDER_ID = "extra_order_id"
        const val EXTRA_PHONE = "extra_phone"
        const val EXTRA_FROM_LIST = "extra_from_list"
    }
}
