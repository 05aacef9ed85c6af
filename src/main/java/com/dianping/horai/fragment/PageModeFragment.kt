package com.dianping.horai.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup

import com.dianping.horai.base.base.HoraiBaseFragment
import com.dianping.horai.base.constants.CommonConstants
import com.dianping.horai.base.manager.LocalConfigManager
import com.dianping.horai.base.utils.initPageMode

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Settings page for the screen mode: phone or tablet, upright or turned 180°. A choice is stored
 * at once and the screen is rebuilt in the new mode; the phone page's save button
 * ("mobile_page_mode_save") closes the page.
 */
class PageModeFragment : HoraiBaseFragment() {

    private val modes = listOf(
            CommonConstants.MOBILE_MODE to "手机模式",
            CommonConstants.MOBILE_MODE_180 to "手机模式（旋转180°）",
            CommonConstants.TABLET_MODE to "平板模式",
            CommonConstants.TABLET_MODE_180 to "平板模式（旋转180°）")

    override fun initActionBar() {
        addActionBar("界面模式")
    }

    override fun onBaseCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val group = RadioGroup(inflater.context)
        group.orientation = RadioGroup.VERTICAL
        modes.forEach { (mode, name) ->
            val button = RadioButton(inflater.context)
            button.id = View.generateViewId()
            button.text = name
            button.tag = mode
            group.addView(button)
            if (mode == LocalConfigManager.screenConfig) {
                button.isChecked = true
            }
        }
        group.setOnCheckedChangeListener { radioGroup, checkedId ->
            val mode = radioGroup.findViewById<View>(checkedId)?.tag as? Int ?: return@setOnCheckedChangeListener
            saveMode(mode)
        }
        return group
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private fun saveMode(mode: Int) {
        val context = context ?: return
        if (mode == LocalConfigManager.screenConfig) {
            return
        }
        LocalConfigManager.screenConfig = mode
        LocalConfigManager.saveLocalConfig(context)
        // Reloads the stored mode into the app's current page mode; the activity is rebuilt so
        // that its orientation and layout follow.
        initPageMode(context)
        activity?.recreate()
    }

    @Subscribe
    fun onSaveEvent(event: String) {
        if (event == "mobile_page_mode_save") {
            activity?.finish()
        }
    }
}
