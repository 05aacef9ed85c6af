/*
 * Shows the anti-scalper list screen. It inflates activity_anti_scalper after the base setup, then
 * hides the action bar.
 */
package com.dianping.horai.activity

import android.os.Bundle
import com.dianping.horai.base.base.BaseHoraiActivity
import com.dianping.horai.common.R

/**
 * 防插队 - 号码列表
 */
class AntiScalperActivity : BaseHoraiActivity() {

    override fun pageName(): String = "anti_scalper_list"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_anti_scalper)
        hideActionBar()
    }
}
