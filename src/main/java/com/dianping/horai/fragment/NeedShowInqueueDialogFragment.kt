/*
 * Shows a switch for a shop setting that is kept only through ShopConfigManager, with no network
 * call. The switch starts from isNeedShowDialogInQueue. Each toggle writes the new value, redraws
 * the switch from the stored value and posts HDSettingsRefreshEvent so other screens can reload
 * their settings.
 */
package com.dianping.horai.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dianping.horai.base.base.HoraiBaseFragment
import com.dianping.horai.base.constants.HDSettingsRefreshEvent
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.utils.isBigScreen
import com.dianping.horai.common.R
import com.dianping.horai.view.SwitchView
import kotlinx.android.synthetic.main.fragment_need_show_dialog.*
import org.greenrobot.eventbus.EventBus

/**
 * 是否提示未按序号就餐的配置项
 */
class NeedShowInqueueDialogFragment : HoraiBaseFragment() {

    override fun onBaseCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_need_show_dialog, container, false)
    }

    override fun initActionBar() {
        if (isBigScreen()) addCenterActionBar("是否提示未按序号就餐") else addCustomActionbar("是否提示未按序号就餐")
    }

    override fun onBaseViewCreated(view: View?, savedInstanceState: Bundle?) {
        switchButton.setOpened(ShopConfigManager.getInstance().isNeedShowDialogInQueue)
        switchButton.setOnStateChangedListener(object : SwitchView.OnStateChangedListener {
            override fun toggleToOn(view: SwitchView) {
                setConfig(true)
            }

            override fun toggleToOff(view: SwitchView) {
                setConfig(false)
            }
        })
    }

    /**
     * Despite the name close, the flag is stored as given: toggling on passes true and toggling
     * off passes false.
     */
    private fun setConfig(close: Boolean) {
        ShopConfigManager.getInstance().isNeedShowDialogInQueue = close
        // Reads the value back from the manager, so the switch always shows what was stored rather
        // than what was tapped.
        switchButton.setOpened(ShopConfigManager.getInstance().isNeedShowDialogInQueue)
        EventBus.getDefault().post(HDSettingsRefreshEvent())
    }
}
