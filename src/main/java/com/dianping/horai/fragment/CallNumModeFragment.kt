/*
 * Settings screen for the take-number display mode, a phone-check switch and a show-all-tab
 * switch. Choosing a mode saves it to the shop config, posts HDSettingsRefreshEvent and, if it
 * differs from oldMode, sends it to the server through submitMode. oldMode holds the mode last
 * believed sent. A failed request resets oldMode, so a later tap or onDestroy sends the mode
 * again.
 */
package com.dianping.horai.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import com.dianping.dataservice.mapi.BasicMApiRequest
import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.dataservice.mapi.ModelRequestHandler
import com.dianping.horai.base.base.HoraiBaseFragment
import com.dianping.horai.base.constants.CommonConstants
import com.dianping.horai.base.constants.HDSettingsRefreshEvent
import com.dianping.horai.base.manager.HoraiAccountManager
import com.dianping.horai.base.manager.HoraiServiceManager
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.mapimodel.OQWResponse
import com.dianping.horai.base.utils.UserTakeNumUtil
import com.dianping.horai.base.view.HoraiToastUtil
import com.dianping.horai.common.R
import com.dianping.horai.view.SwitchView
import com.dianping.horai.view.TitleSwitchCellView
import com.dianping.model.SimpleMsg

import org.greenrobot.eventbus.EventBus

class CallNumModeFragment : HoraiBaseFragment() {

    /**
     * Read when the fragment is constructed. It is compared with the stored takeNoPattern to
     * decide whether a request is needed, and it is set to Int.MIN_VALUE after a failure.
     */
    private var oldMode: Int = ShopConfigManager.getInstance().infoDetail.takeNoPattern

    override fun onBaseCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_call_num_mode, container, false)
    }

    override fun initActionBar() {
        addActionBar("取号界面显示方式")
    }

    override fun onBaseViewCreated(view: View, savedInstanceState: Bundle?) {
        // Only the current mode's icon is made visible here, and the other icon keeps its layout
        // visibility.
        if (oldMode == CommonConstants.CALLNUM_QUICK_MODE) {
            requireView().findViewById<ImageView>(R.id.callnumQuickModeIcon).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.callnumStandardModeIcon).visibility = View.VISIBLE
        }

        requireView().findViewById<RelativeLayout>(R.id.callnumStandardMode).setOnClickListener {
            // When checkFreeLogin returns true, the tap is dropped before any icon or setting
            // changes.
            if(HoraiAccountManager.getInstance().checkFreeLogin(activity)) return@setOnClickListener
            requireView().findViewById<ImageView>(R.id.callnumQuickModeIcon).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.callnumStandardModeIcon).visibility = View.VISIBLE
            // The mode is saved locally and announced before, and apart from, the server request.
            ShopConfigManager.getInstance().infoDetail.takeNoPattern = CommonConstants.CALLNUM_STANDARD_MODE
            ShopConfigManager.getInstance().resaveShopConfig()
            EventBus.getDefault().post(HDSettingsRefreshEvent())
            // The server is only told when the mode really changed. oldMode is updated before
            // submitting, so repeated taps on the same option send nothing unless the last
            // request failed.
            if (oldMode != ShopConfigManager.getInstance().infoDetail.takeNoPattern) {
                oldMode = CommonConstants.CALLNUM_STANDARD_MODE
                submitMode()
            }
        }
        // Runs the same steps as the standard option, but without the checkFreeLogin gate.
        requireView().findViewById<RelativeLayout>(R.id.callnumQuickMode).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.callnumQuickModeIcon).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.callnumStandardModeIcon).visibility = View.GONE
            ShopConfigManager.getInstance().infoDetail.takeNoPattern = CommonConstants.CALLNUM_QUICK_MODE
            ShopConfigManager.getInstance().resaveShopConfig()
            EventBus.getDefault().post(HDSettingsRefreshEvent())
            if (oldMode != ShopConfigManager.getInstance().infoDetail.takeNoPattern) {
                oldMode = CommonConstants.CALLNUM_QUICK_MODE
                submitMode()
            }
        }

        // The switch starts from the stored phone-check flag, and each toggle saves the new value
        // and sets the switch to match.
        requireView().findViewById<SwitchView>(R.id.switchButton).setOpened(UserTakeNumUtil.getInstance().isCheckPhone)
        requireView().findViewById<SwitchView>(R.id.switchButton).setOnStateChangedListener(object : SwitchView.OnStateChangedListener {
            override fun toggleToOn(view: SwitchView?) {
                UserTakeNumUtil.getInstance().updateCheckPhone(true)
                requireView().findViewById<SwitchView>(R.id.switchButton).setOpened(true)
            }

            override fun toggleToOff(view: SwitchView?) {
                UserTakeNumUtil.getInstance().updateCheckPhone(false)
                requireView().findViewById<SwitchView>(R.id.switchButton).setOpened(false)
            }

        })

        val showAllTab = ShopConfigManager.getInstance().showAllTab
        requireView().findViewById<TitleSwitchCellView>(R.id.showAllTabView).setOpened(showAllTab == 1)
        requireView().findViewById<TitleSwitchCellView>(R.id.showAllTabView).setOnClickListener {
            // When checkFreeLogin returns true, the cell is forced off and nothing is saved.
            if(HoraiAccountManager.getInstance().checkFreeLogin(activity)) {
                requireView().findViewById<TitleSwitchCellView>(R.id.showAllTabView).setOpened(false)
                return@setOnClickListener
            }
            // The cell's open state at click time is saved as 1 or 0.
            ShopConfigManager.getInstance().showAllTab = if (requireView().findViewById<TitleSwitchCellView>(R.id.showAllTabView).isOpen) 1 else 0
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The mode is sent once more if it still differs from oldMode, for example after a failure
        // set oldMode to Int.MIN_VALUE.
        if (oldMode != ShopConfigManager.getInstance().infoDetail.takeNoPattern)
            submitMode()
    }

    private fun submitMode() {
        // Captured so the failure handler can tell whether a newer mode was chosen meanwhile. If
        // quick mode was sent and the user switched to standard before the failure arrived,
        // oldMode is standard, differs from sentMode, and is left alone.
        val sentMode = ShopConfigManager.getInstance().infoDetail.takeNoPattern
        val req = BasicMApiRequest.mapiPost(
            "http://mapi.service.example/mapi/queue/updateshopconfig.oqw",
            OQWResponse.DECODER,
            "operatetype", "1040",
            "takenopattern", ShopConfigManager.getInstance().infoDetail.takeNoPattern.toString()
        )
        HoraiServiceManager.mapiService()?.exec(
            req,
            object : ModelRequestHandler<OQWResponse>() {
                override fun onRequestFinish(req: MApiRequest<OQWResponse>?, result: OQWResponse?) {
                    if (activity == null || !isAdded) {
                        return
                    }
                    // Only status 2000 counts as success and shows a toast. Any other result is
                    // silent and leaves oldMode unchanged.
                    if (result?.statusCode == 2000) {
                        HoraiToastUtil.showShort(activity, "保存成功")
                    }
                }

                override fun onRequestFailed(req: MApiRequest<OQWResponse>?, error: SimpleMsg?) {
                    // The mode did not reach the server, so a later tap or destroy submits it again.
                    if (oldMode == sentMode) {
                        oldMode = Int.MIN_VALUE
                    }
                    // oldMode is reset before this check, so the failure is remembered even when
                    // the fragment is no longer added.
                    if (activity == null || !isAdded) {
                        return
                    }
                    HoraiToastUtil.showShort(activity, "保存失败，请重试")
                }
            }
        )
        addAutoAbortRequest(req)
    }

}
