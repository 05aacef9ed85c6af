/*
 * Shows the first queue-setup guide screen, or skips it when a guide is already under way. A
 * stored per-shop step of GUIDE_STEP_1, GUIDE_STEP_2 or GUIDE_STEP_3 sends the user straight to
 * the guide step screen. Any other value, including the GUIDE_STEP_FINISH default for a missing
 * key, is reset to GUIDE_STEP_0, and the start button then opens that screen.
 */
package com.dianping.horai.activity

import android.os.Bundle
import android.view.View
import com.dianping.horai.base.base.BaseHoraiActivity
import com.dianping.horai.base.constants.CommonConstants
import com.dianping.horai.base.initapplication.AppContext
import com.dianping.horai.base.utils.LogClick
import com.dianping.horai.base.utils.LogView
import com.dianping.horai.base.utils.PreferencesUtils
import com.dianping.horai.base.utils.app
import com.dianping.horai.base.utils.getScreenConfig
import com.dianping.horai.base.utils.getShopIdSuffix
import com.dianping.horai.base.utils.startActivity
import com.dianping.horai.common.R
import kotlinx.android.synthetic.main.activity_guide_layout.*

class GuideActivity : BaseHoraiActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide_layout)

        val actionBar = supportActionBar
        actionBar?.hide()
        val contex = AppContext.getInstance()
        // Screen config is set up before initView, which may call getScreenConfig at once through
        // startGuideStepActivity.
        contex.initScreenConfig(app())
        initView()
        LogView(this, "queue_setting_guide_first")
        // The hint-window flag is stored per shop, keyed with the shop-id suffix, each time this
        // screen opens.
        PreferencesUtils.putBoolean(applicationContext, getShopIdSuffix("need_show_queue_hint_window"), true)
    }

    fun initView() {
        startStep.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                LogClick(this@GuideActivity, "queue_setting_guide_first", "queue_setting_guide_first_startbtn_click")
                startGuideStepActivity()
            }

        })
        val step = PreferencesUtils.getInt(applicationContext, getShopIdSuffix("guide_step"), CommonConstants.GUIDE_STEP_FINISH)
        if (step == CommonConstants.GUIDE_STEP_1 || step == CommonConstants.GUIDE_STEP_2 || step == CommonConstants.GUIDE_STEP_3) {
            startGuideStepActivity()
        } else {
            PreferencesUtils.putInt(applicationContext,getShopIdSuffix("guide_step"), CommonConstants.GUIDE_STEP_0)
        }
    }

    fun startGuideStepActivity() {
        this.startActivity(getScreenConfig().guideStepSchema())
        // Finishing removes this screen from the back stack, so going back from the step screen
        // does not return here.
        finish()
    }

    override fun pageName(): String = "guide"

}
