/*
 * Shows a settings screen with one switch that mirrors the shop config value showAllTab, where 1
 * means opened and any other value closed. The view is inflated first, then onBaseViewCreated
 * calls initView, which reads the stored value and attaches a click handler that writes the switch
 * state back as 1 or 0, except in free-login mode.
 */
package com.dianping.horai.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dianping.horai.common.R
import com.dianping.horai.initapplication.HoraiInitApp
import com.dianping.horai.manager.config.ShopConfigManager
import kotlinx.android.synthetic.main.fragment_show_page_setting_switch.*

class ShowPageInMainPageFragment: HoraiBaseFragment() {

    override fun initActionBar() {
        addActionBar("取号页面展示设置")
    }

    override fun onBaseCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(context).inflate(R.layout.fragment_show_page_setting_switch,container, false)
    }

    override fun onBaseViewCreated(view: View, savedInstanceState: Bundle?) {
        initView()
    }
    private fun initView(){
        val showAllTab = ShopConfigManager.getInstance().showAllTab
        switchButton?.setOpened(showAllTab == 1)
        switchButton?.setOnClickListener {
            if (HoraiInitApp.getInstance().isFreeLogin) {
                // 免登录状态下不允许切换，引导去激活
                switchButton?.setOpened(false)
                HoraiInitApp.getInstance().freeLoginClick(activity)
            } else {
                // Stores 1 only when isOpened() is true; a false result or a null switchButton
                // stores 0.
                ShopConfigManager.getInstance().showAllTab = if (switchButton?.isOpened() == true) 1 else 0
            }
        }

    }

}
