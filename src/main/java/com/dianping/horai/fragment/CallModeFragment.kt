/*
 * Settings screen for queue calling: how many times a number is called, how fast it is spoken, and
 * three switches for the ding sound, merged calls and the media model. Each tap writes its choice
 * straight into ShopConfigManager and posts HDSettingsRefreshEvent. The values captured when the
 * fragment is built are compared in callSave, which runs from the big-screen save button and from
 * onDestroy. Only a changed call count goes to the server. A changed speed or media model
 * reconfigures QueueVoicePlayerManager locally. Network callbacks show a toast only while the
 * fragment is still attached.
 */
package com.dianping.horai.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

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
import com.dianping.horai.base.sound.QueueVoicePlayerManager
import com.dianping.horai.base.sound.a2dp.AudioBluetoothManager
import com.dianping.horai.base.utils.app
import com.dianping.horai.base.utils.isBigScreen
import com.dianping.horai.base.view.HoraiToastUtil
import com.dianping.horai.view.SwitchView
import com.dianping.model.SimpleMsg

import org.greenrobot.eventbus.EventBus
import com.dianping.horai.common.R
import kotlinx.android.synthetic.main.fragment_call_voice_mode.*

class CallModeFragment : HoraiBaseFragment() {

    // Call count as it stood when the fragment was constructed. callSave compares the current
    // value against it to decide whether submitCallMode must run, and nothing shown reassigns it.
    private var oldCallMode = ShopConfigManager.getInstance().configDetail.callNumberTimes

    // Speed mode snapshot, read again in initSpeed. A difference at save time pushes the new speed
    // to the voice player.
    private var oldSpeedMode = ShopConfigManager.getInstance().callSpeedMode

    // Media model snapshot. If the stored value differs at save time, the voice player is
    // re-initialised.
    private var oldCallMediaModel = ShopConfigManager.getInstance().callMediaModel

    override fun onBaseCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_call_voice_mode, container, false)
    }

    // On big screens the action bar gets a save action, and passing 1 makes callSave confirm
    // success even when nothing changed. Other screens get only a title and depend on the save in
    // onDestroy.
    override fun initActionBar() {
        if (isBigScreen()) {
            addOperatorActionBar("叫号模式", View.OnClickListener {
                callSave(1)
            }, null)
        } else {
            addCustomActionbar("叫号模式")
        }
    }

    override fun onBaseViewCreated(view: View, savedInstanceState: Bundle?) {
        initMode()

        initSpeed()

        initSwitch()

        // Long press on the speed label switches bluetooth audio to A2DP
        callSpeedView.setOnLongClickListener {
            HoraiToastUtil.showShort(activity, "开启A2DP模式")
            AudioBluetoothManager.getInstance().init()
            true
        }
    }

    // Each switch opens at its stored value. On every toggle it sets its own opened state and
    // writes the new value through to ShopConfigManager right away.
    private fun initSwitch() {
        dingSwitchView.setOpened(ShopConfigManager.getInstance().isPlayDing())
        dingSwitchView.setOnStateChangedListener(object : SwitchView.OnStateChangedListener {
            override fun toggleToOn(view: SwitchView) {
                dingSwitchView.setOpened(true)
                ShopConfigManager.getInstance().setPlayDingConfig(true)
            }

            override fun toggleToOff(view: SwitchView) {
                dingSwitchView.setOpened(false)
                ShopConfigManager.getInstance().setPlayDingConfig(false)
            }
        })

        mergeSwitchView.setOpened(ShopConfigManager.getInstance().isMergeCallConfig())
        mergeSwitchView.setOnStateChangedListener(object : SwitchView.OnStateChangedListener {
            override fun toggleToOn(view: SwitchView) {
                mergeSwitchView.setOpened(true)
                ShopConfigManager.getInstance().setMergeCallConfig(true)
            }

            override fun toggleToOff(view: SwitchView) {
                mergeSwitchView.setOpened(false)
                ShopConfigManager.getInstance().setMergeCallConfig(false)
            }
        })

        // Any positive stored callMediaModel shows as on, but toggling writes exactly 1 or 0. A
        // stored 2, for example, is shown as on and becomes 0 if switched off.
        mediaSwitchView.setOpened(ShopConfigManager.getInstance().callMediaModel > 0)
        mediaSwitchView.setOnStateChangedListener(object : SwitchView.OnStateChangedListener {
            override fun toggleToOn(view: SwitchView) {
                mediaSwitchView.setOpened(true)
                ShopConfigManager.getInstance().callMediaModel = 1
            }

            override fun toggleToOff(view: SwitchView) {
                mediaSwitchView.setOpened(false)
                ShopConfigManager.getInstance().callMediaModel = 0
            }
        })
    }

    // Shows the check icon for the stored speed. Any value other than most-fast, fast or
    // most-most-fast falls through to the normal icon.
    private fun initSpeed() {
        oldSpeedMode = ShopConfigManager.getInstance().callSpeedMode
        if (oldSpeedMode == CommonConstants.CALL_SPEED_MOSTFAST) {
            mostfastModeIcon.visibility = View.VISIBLE
        } else if (oldSpeedMode == CommonConstants.CALL_SPEED_FAST) {
            fastModeIcon.visibility = View.VISIBLE
        } else if (oldSpeedMode == CommonConstants.CALL_SPEED_MOST_MOSTFAST) {
            mostMostFastModeIcon.visibility = View.VISIBLE
        } else {
            normalModeIcon.visibility = View.VISIBLE
        }

        speedNormal.setOnClickListener {
            // When checkFreeLogin returns true the tap is dropped, so neither the icons nor the
            // stored speed change.
            if (HoraiAccountManager.getInstance().checkFreeLogin(activity)) return@setOnClickListener
            normalModeIcon.visibility = View.VISIBLE
            fastModeIcon.visibility = View.GONE
            mostfastModeIcon.visibility = View.GONE
            mostMostFastModeIcon.visibility = View.GONE
            ShopConfigManager.getInstance().setCallSpeedMode(CommonConstants.CALL_SPEED_NORMAL)
            // The event is posted after the config write, so subscribers that read
            // ShopConfigManager see the new speed.
            EventBus.getDefault().post(HDSettingsRefreshEvent())
        }
        speedFast.setOnClickListener {
            if (HoraiAccountManager.getInstance().checkFreeLogin(activity)) return@setOnClickListener
            normalModeIcon.visibility = View.GONE
            fastModeIcon.visibility = View.VISIBLE
            mostfastModeIcon.visibility = View.GONE
            mostMostFastModeIcon.visibility = View.GONE
            ShopConfigManager.getInstance().setCallSpeedMode(CommonConstants.CALL_SPEED_FAST)
            EventBus.getDefault().post(HDSettingsRefreshEvent())
        }
        speedMostFast.setOnClickListener {
            if (HoraiAccountManager.getInstance().checkFreeLogin(activity)) return@setOnClickListener
            normalModeIcon.visibility = View.GONE
            fastModeIcon.visibility = View.GONE
            mostfastModeIcon.visibility = View.VISIBLE
            mostMostFastModeIcon.visibility = View.GONE
            ShopConfigManager.getInstance().setCallSpeedMode(CommonConstants.CALL_SPEED_MOSTFAST)
            EventBus.getDefault().post(HDSettingsRefreshEvent())
        }
        speedMostMostFast.setOnClickListener {
            if (HoraiAccountManager.getInstance().checkFreeLogin(activity)) return@setOnClickListener
            normalModeIcon.visibility = View.GONE
            fastModeIcon.visibility = View.GONE
            mostfastModeIcon.visibility = View.GONE
            mostMostFastModeIcon.visibility = View.VISIBLE
            ShopConfigManager.getInstance().setCallSpeedMode(CommonConstants.CALL_SPEED_MOST_MOSTFAST)
            EventBus.getDefault().post(HDSettingsRefreshEvent())
        }
    }


    // Marks the stored call count. A value that is neither the two-times nor the three-times
    // constant shows the once icon.
    private fun initMode() {
        val mode = ShopConfigManager.getInstance().configDetail.callNumberTimes
        if (mode == CommonConstants.CALL_THREE_MODE) {
            threeModeIcon.visibility = View.VISIBLE
        } else if (mode == CommonConstants.CALL_TWO_MODE) {
            secondModeIcon.visibility = View.VISIBLE
        } else {
            onceModeIcon.visibility = View.VISIBLE
        }

        onceMode.setOnClickListener {
            if (HoraiAccountManager.getInstance().checkFreeLogin(activity)) return@setOnClickListener
            onceModeIcon.visibility = View.VISIBLE
            secondModeIcon.visibility = View.GONE
            threeModeIcon.visibility = View.GONE
            ShopConfigManager.getInstance().getConfigDetail().callNumberTimes = CommonConstants.CALL_ONE_MODE
            // The count is changed on the configDetail object and then saved with
            // resaveShopConfig. The speed, by contrast, is stored through its own setter.
            ShopConfigManager.getInstance().resaveShopConfig()
            EventBus.getDefault().post(HDSettingsRefreshEvent())
        }
        // Unlike onceMode, this handler and the three-times handler do not call checkFreeLogin
        // before changing the count.
        secondMode.setOnClickListener {
            onceModeIcon.visibility = View.GONE
            secondModeIcon.visibility = View.VISIBLE
            threeModeIcon.visibility = View.GONE
            ShopConfigManager.getInstance().getConfigDetail().callNumberTimes = CommonConstants.CALL_TWO_MODE
            ShopConfigManager.getInstance().resaveShopConfig()
            EventBus.getDefault().post(HDSettingsRefreshEvent())
        }
        threeMode.setOnClickListener {
            onceModeIcon.visibility = View.GONE
            secondModeIcon.visibility = View.GONE
            threeModeIcon.visibility = View.VISIBLE
            ShopConfigManager.getInstance().getConfigDetail().callNumberTimes = CommonConstants.CALL_THREE_MODE
            ShopConfigManager.getInstance().resaveShopConfig()
            EventBus.getDefault().post(HDSettingsRefreshEvent())
        }
    }

    // type 1 comes from the save button and type 0 from onDestroy. If the count changed, for
    // example from 1 to 3, submitCallMode posts "3" and the toast comes from its response. If the
    // count is unchanged, only type 1 shows a toast. Speed and media checks run either way.
    private fun callSave(type: Int) {
        if (oldCallMode != ShopConfigManager.getInstance().configDetail.callNumberTimes) {
            submitCallMode()
        } else {
            if (type == 1) {
                HoraiToastUtil.showShort(activity, "保存成功")
            }
        }

        if (oldSpeedMode != ShopConfigManager.getInstance().callSpeedMode) {
            // Sends the newly stored speed to the player, since the speed setter here only stored
            // the value.
            QueueVoicePlayerManager.getInstance().setCallSpeed(ShopConfigManager.getInstance().callSpeedMode)
        }

        if (oldCallMediaModel != ShopConfigManager.getInstance().callMediaModel) {
            // Re-initialises the player with the application context so it picks up the new media
            // model.
            QueueVoicePlayerManager.getInstance().init(app())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Saving on destroy means leaving the screen still submits a changed count, even on small
        // screens that have no save button.
        callSave(0)
    }

    // Posts the current call count as a string, together with a fixed operatetype, to the queue
    // config endpoint.
    fun submitCallMode() {
        val request = BasicMApiRequest.mapiPost("http://mapi.service.example/mapi/queue/updateshopconfig.oqw",
                OQWResponse.DECODER, "operatetype", "1020", "callnumbertimes",
                ShopConfigManager.getInstance().configDetail.callNumberTimes.toString())
        HoraiServiceManager.mapiService()?.exec(request, object : ModelRequestHandler<OQWResponse>() {
            override fun onRequestFinish(request: MApiRequest<OQWResponse>?, result: OQWResponse?) {
                // The response can arrive after the fragment is destroyed, for example when the
                // submit started in onDestroy, so the toast is shown only while it is still
                // attached. Only status code 2000 shows a success toast; a result with any other
                // status is dropped silently.
                if (activity != null && isAdded) {
                    if (result != null && result.statusCode == 2000) {
                        HoraiToastUtil.showShort(activity, "保存成功")
                    }
                }
            }

            // A failed request shows the retry toast, again only while the fragment is attached.
            override fun onRequestFailed(request: MApiRequest<OQWResponse>?, error: SimpleMsg?) {
                if (activity != null && isAdded) {
                    HoraiToastUtil.showShort(activity, "保存失败，请重试")
                }
            }
        })
        addAutoAbortRequest(request)
    }
}
