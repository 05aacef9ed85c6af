/*
 * First step of the setup guide, where the user chooses between phone and tablet layout before
 * moving on to table-type selection. The choice lives in screenConfig: it is seeded from
 * LocalConfigManager, changed by the two mode views and painted by showMode. It is written back to
 * LocalConfigManager and saved only when nextClick runs. On view creation, a per-shop guide_step
 * preference of step 2 or 3 makes the fragment advance at once. GuideDeskSettingFragment then
 * checks again for step 3, so a partly finished guide resumes at the furthest recorded page.
 */
package com.dianping.horai.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dianping.horai.base.base.HoraiBaseFragment
import com.dianping.horai.base.constants.CommonConstants
import com.dianping.horai.base.manager.LocalConfigManager
import com.dianping.horai.base.utils.LogClick
import com.dianping.horai.base.utils.LogView
import com.dianping.horai.base.utils.PreferencesUtils
import com.dianping.horai.base.utils.getShopIdSuffix
import com.dianping.horai.common.R
import kotlinx.android.synthetic.main.fragment_guide_page_mode_layout.*
import org.greenrobot.eventbus.EventBus

class GuidePageModeFragment : HoraiBaseFragment() {
    override fun onBaseCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_guide_page_mode_layout, container, false)
    }

    override fun onBaseViewCreated(view: View, savedInstanceState: Bundle?) {
        initView()
        LogView(this, "queue_setting_guide_mode")
    }

    override fun initActionBar() {
    }

    fun initView() {
        // 绑定下一步按钮事件
        nextStepBtn.setOnClickListener {
            LogClick(this, "queue_setting_guide_mode", "queue_setting_guide_mode_nextbtn")
            nextClick()
        }

        // 初始化界面选择状态
        showMode()

        // 手机模式选择
        phoneMode.setOnClickListener {
            LogClick(this, "queue_setting_guide_mode", "queue_setting_guide_mode_phone")
            screenConfig = CommonConstants.MOBILE_MODE
            showMode()
        }

        // 平板模式选择
        tableMode.setOnClickListener {
            LogClick(this, "queue_setting_guide_mode", "queue_setting_guide_mode_pad")
            screenConfig = CommonConstants.TABLET_MODE
            showMode()
        }

        // 根据引导进度决定直接跳转或记录当前步骤
        val nextStep = PreferencesUtils.getInt(context, getShopIdSuffix("guide_step"), CommonConstants.GUIDE_STEP_FINISH)
        // Any other stored value, including the GUIDE_STEP_FINISH default, marks step 1 as
        // current.
        if (nextStep == CommonConstants.GUIDE_STEP_2 || nextStep == CommonConstants.GUIDE_STEP_3) {
            nextClick()
        } else {
            PreferencesUtils.putInt(context, getShopIdSuffix("guide_step"), CommonConstants.GUIDE_STEP_1)
        }
    }

    fun nextClick() {
        // Saves the selection even when called automatically from initView, where it is still the
        // value loaded from LocalConfigManager.
        LocalConfigManager.screenConfig = screenConfig
        LocalConfigManager.saveLocalConfig(context!!)
        // Uses !! here, so a missing fragmentManager throws instead of being skipped as in the
        // desk step.
        val fragmentTransaction = fragmentManager!!.beginTransaction()
        fragmentTransaction.setCustomAnimations(R.anim.layout_in, R.anim.layout_out, R.anim.pop_layout_in, R.anim.pop_layout_out)
        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.replace(R.id.fragmentContainer, GuideDeskSettingFragment())
        fragmentTransaction.commit()
        EventBus.getDefault().post("show_guide_action_bar")
    }

    fun showMode() {
        // Paints one card as selected and the other as plain; a screenConfig matching neither mode
        // leaves the views unchanged.
        if (screenConfig == CommonConstants.MOBILE_MODE) {
            phoneMode.setBackgroundResource(R.drawable.guide_page_mode_selected_bg)
            phoneTextView.setTextColor(context!!.resources.getColor(R.color.theme_color))
            tableTextView.setTextColor(context!!.resources.getColor(R.color.middle_gray))
            phoneSelectedIcon.visibility = View.VISIBLE
            tableSelectedIcon.visibility = View.GONE
            tableMode.setBackgroundResource(R.drawable.bg_gray_border_radius2)
        } else if (screenConfig == CommonConstants.TABLET_MODE) {
            tableMode.setBackgroundResource(R.drawable.guide_page_mode_selected_bg)
            phoneTextView.setTextColor(context!!.resources.getColor(R.color.middle_gray))
            tableTextView.setTextColor(context!!.resources.getColor(R.color.theme_color))
            phoneSelectedIcon.visibility = View.GONE
            tableSelectedIcon.visibility = View.VISIBLE
            phoneMode.setBackgroundResource(R.drawable.bg_gray_border_radius2)
        }
    }

    /**
     * Initialized at construction from LocalConfigManager, before initView reads it, even though
     * it is declared last.
     */
    var screenConfig: Int = LocalConfigManager.screenConfig
}
