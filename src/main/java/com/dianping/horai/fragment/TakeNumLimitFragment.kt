/*
 * Edits the shop's user limit status with a selector and saves it to the shop config. initData
 * reads the current value from ShopConfigManager, and initView shows it in limitSelectView.
 * initActionBar checks the "user_queue_limit" permission, which decides whether a save button
 * appears and whether selector changes are kept. save sends the value and writes it into the
 * cached config only on success.
 */
package com.dianping.horai.fragment

import android.view.View
import com.dianping.horai.base.manager.authority.AuthorityLeaveManager
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.view.HoraiToastUtil
import com.dianping.horai.common.R
import com.dianping.horai.common.updateShopConfig
import kotlinx.android.synthetic.main.fragment_take_num_limit_layout.*

class TakeNumLimitFragment : HoraiBaseSettingFragment() {

    override fun layout(): Int {
        return R.layout.fragment_take_num_limit_layout
    }

    private var userLimitStatus = 0

    private var showOperate = true//有无权限的标识符

    override fun initView() {
        limitSelectView.selectedIndex = userLimitStatus
        // Only the first selected index is used; without permission the change is refused and the
        // selector is set back to userLimitStatus after the toast.
        limitSelectView.setOnStateChangedListener {
            if (it.isNotEmpty() && userLimitStatus != it[0]) {
                if (showOperate) {
                    // 执行操作
                    userLimitStatus = it[0]
                } else {
                    HoraiToastUtil.showShort(activity, "暂无修改权限，请联系管理员")
                    limitSelectView.selectedIndex = userLimitStatus
                }
            }
        }
    }

    override fun initData() {
        val config = ShopConfigManager.getInstance().configDetail
        userLimitStatus = config.userLimitStatus
    }

    override fun initActionBar() {
        showOperate = AuthorityLeaveManager.getInstance().checkOperate("user_queue_limit")
        if (showOperate) {
            addOperatorActionBar("取号数量限制", View.OnClickListener {
                save()
            }, View.OnClickListener {
                finish()
            })
        } else {
            addActionBar("取号数量限制")
        }

    }

    private fun save() {
        // The server parameters are a flat list of alternating keys and values.
        val params = ArrayList<String>()
        params.add("operatetype")
        params.add("1240")
        params.add("userlimitstatus")
        params.add(userLimitStatus.toString())
        updateShopConfig(params, {
            HoraiToastUtil.showShort(activity, "保存失败，$it")
        }, {
            // Updating the cached config after success keeps later readers of ShopConfigManager in
            // step; on failure neither the cache nor the screen changes, and the fragment stays
            // open.
            val config = ShopConfigManager.getInstance().configDetail
            config.userLimitStatus = userLimitStatus

            HoraiToastUtil.showShort(activity, "保存成功")
            finish()
        })
    }
}
