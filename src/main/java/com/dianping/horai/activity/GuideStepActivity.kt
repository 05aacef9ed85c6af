/*
 * Runs a step-by-step setup guide inside GuidePageModeFragment. It tracks the current step in
 * stepCount and saves it to preferences under a per-shop key. String events from EventBus move the
 * step forward or end the guide, and onBackPressed moves one step back by popping the fragment
 * back stack. The title bar is shown above step 1 and hidden otherwise.
 */
package com.dianping.horai.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.dianping.horai.base.HoraiInitApp
import com.dianping.horai.base.base.BaseHoraiActivity
import com.dianping.horai.base.constants.CommonConstants
import com.dianping.horai.base.initapplication.AppContext
import com.dianping.horai.base.utils.app
import com.dianping.horai.base.utils.getShopIdSuffix
import com.dianping.horai.base.utils.LogClick
import com.dianping.horai.base.utils.startActivity
import com.dianping.horai.base.utils.PreferencesUtils
import com.dianping.horai.common.R
import com.dianping.horai.fragment.GuidePageModeFragment

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class GuideStepActivity : BaseHoraiActivity() {

    private var pageModeFragment: GuidePageModeFragment = GuidePageModeFragment()

    /**
     * Current guide step. onCreate replaces it with the saved value, and it changes by one on each
     * back press or each show_guide_action_bar event.
     */
    private var stepCount = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_guide_step_layout)
        initView()

        // This runs after initView, so the first fragment is added before the saved step is read.
        // If nothing is saved, it falls back to CommonConstants.GUIDE_STEP_1.
        stepCount = PreferencesUtils.getInt(applicationContext, getShopIdSuffix("guide_step"), CommonConstants.GUIDE_STEP_1)
    }

    fun initView() {
        supportActionBar?.hide()

        supportFragmentManager.beginTransaction().run {
            // The fragment is added without addToBackStack, so this first page creates no back
            // stack entry.
            add(R.id.fragmentContainer, pageModeFragment)
            commit()
        }

        findViewById<TextView>(R.id.titleTextView).setOnClickListener {onBackPressed()}
    }

    override fun onBackPressed() {
        when(stepCount) {
            2-> LogClick(this, "queue_setting_guide_table", "queue_setting_guide_table_backbtn")
            3-> LogClick(this, "queue_setting_guide_printing", "queue_setting_guide_printing_backbtn")
        }

        // The step drops even when the activity is about to finish. For example, step 3 becomes 2,
        // is saved, its page pops and the title bar stays visible, while step 2 becomes 1 and the
        // bar is hidden.
        stepCount--

        val fragmentManager = supportFragmentManager

        if (fragmentManager.backStackEntryCount == 0) {
            finish()
        } else {

            saveStep(stepCount)

            fragmentManager.popBackStack()
            if (stepCount > 1) {
                findViewById<LinearLayout>(R.id.titleBar).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.titleBar).visibility = View.GONE
            }

        }
    }



    @Subscribe
    fun onEvent(event: Any) {
        when (event) {
            "show_guide_action_bar" -> {
                // Each show_guide_action_bar event moves one step forward and saves it at once.
                stepCount++

                saveStep(stepCount)

                if (stepCount > 1) {
                    findViewById<LinearLayout>(R.id.titleBar).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.titleBar).visibility = View.GONE
                }
            }
            "finish_guide_action" -> {
                // Saving GUIDE_STEP_FINISH under the same key marks the guide as done before the
                // guide-finish scheme from HoraiInitApp is launched.
                saveStep(CommonConstants.GUIDE_STEP_FINISH)
                AppContext.getInstance().initScreenConfig(app())

                var uriScheme = HoraiInitApp.getInstance().guideFinishUriScheme()
                var intent = Intent()
                intent.putExtra("first_open", intent.getBooleanExtra("first_open", true))
                this.startActivity(intent, uriScheme)
                finish()
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // The activity is registered only while started, so events posted while it is stopped
        // never reach it.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()

        EventBus.getDefault().unregister(this)
    }

    /**
     * Writes under the same per-shop key that onCreate reads.
     */
    private fun saveStep(mStep: Int) {
        PreferencesUtils.putInt(applicationContext, getShopIdSuffix("guide_step"), mStep)
    }

    override fun pageName(): String {
        return "guide_step"
    }

}
