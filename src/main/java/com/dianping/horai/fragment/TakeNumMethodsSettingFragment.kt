/*
 * Lets the user turn three take-number confirm switches (manual, online and QR code) on or off,
 * and applies each change only after the server accepts it. The fragment loads the three flags
 * from the cached shop config into its Boolean fields and onto three SwitchViews. Each toggle
 * sends the full set of three flags through updateTakeNumMethod. Only on success does the listener
 * update the fields, the switch visuals and shared preferences. The manual switch is the only one
 * that changes the other two switches, the visibility of the setting panel, and posts an EventBus
 * event.
 */
package com.dianping.horai.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.dianping.dataservice.mapi.BasicMApiRequest
import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.dataservice.mapi.ModelRequestHandler
import com.dianping.horai.base.base.HoraiBaseFragment
import com.dianping.horai.base.manager.HoraiServiceManager
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.mapimodel.OQWResponse
import com.dianping.horai.base.model.TakeNoConfirmConfig
import com.dianping.horai.base.utils.myGson
import com.dianping.horai.base.utils.LogClick
import com.dianping.horai.base.utils.LogView
import com.dianping.horai.base.view.HoraiToastUtil
import com.dianping.horai.common.R
import com.dianping.horai.view.SwitchView
import com.dianping.model.SimpleMsg

import org.greenrobot.eventbus.EventBus

class TakeNumMethodsSettingFragment : HoraiBaseFragment() {

    /**
     * Nullable because the views are looked up in initView after inflation; every access uses ?.
     * so a missing view id is silently skipped.
     */
    private var switchManualTakeNum: SwitchView? = null
    private var takeNumSetting: LinearLayout? = null

    /**
     * These three flags hold the last server-confirmed state; initView overwrites the defaults
     * before any listener can run. Every request reads all three, so a change to one switch
     * re-sends the current values of the other two.
     */
    var isManualTakeNumEnabled: Boolean = false
    var isOnlineTakeNumEnabled: Boolean = false
    var isQrCodeTakeNumEnabled: Boolean = true

    var switchOnlineTakeNum: SwitchView? = null
    var switchQrCodeTakeNum: SwitchView? = null

    /**
     * Keys for the preferences file that saveToSharedPref writes; nothing in this class reads them
     * back.
     */
    companion object {
        private const val PREF_NAME = "take_num_methods"
        private const val KEY_MANUAL_ENABLED = "manual_take_num_enabled"
        private const val KEY_ONLINE_ENABLED = "online_take_num_enabled"
        private const val KEY_QRCODE_ENABLED = "qrcode_take_num_enabled"
    }

    override fun onBaseCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Returns null when no inflater is passed.
        return inflater?.inflate(R.layout.fragment_take_num_methods_setting, container, false)
    }

    override fun onBaseViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onBaseViewCreated(view, savedInstanceState)
        LogView("order_b_5ph8xwyq", "b_order_b_5ph8xwyq_mc")
        initView(view)
    }

    private fun initView(view: View) {
        switchManualTakeNum = view.findViewById(R.id.switchManualTakeNum)
        switchOnlineTakeNum = view.findViewById(R.id.switchOnlineTakeNum)
        switchQrCodeTakeNum = view.findViewById(R.id.switchQrCodeTakeNum)

        takeNumSetting = view.findViewById(R.id.take_num_setting)

        // The config is dereferenced directly, so it must be non-null here.
        val takeNoConfirmConfig = ShopConfigManager.getInstance().takeNoConfirmConfig
        isManualTakeNumEnabled = takeNoConfirmConfig.confirmSwitch
        isOnlineTakeNumEnabled = takeNoConfirmConfig.onlineConfirmSwitch
        isQrCodeTakeNumEnabled = takeNoConfirmConfig.offlineConfirmSwitch

        // Switch visuals are set from the flags first, then setSwitchView shows or hides the panel
        // from the manual flag.
        switchManualTakeNum?.isOpened = isManualTakeNumEnabled
        switchOnlineTakeNum?.isOpened = isOnlineTakeNumEnabled
        switchQrCodeTakeNum?.isOpened = isQrCodeTakeNumEnabled
        setSwitchView()

        // Each switch stays in its old state and is disabled until the server confirms the change.
        switchManualTakeNum?.setOnStateChangedListener(object : SwitchView.OnStateChangedListener {
            // Turning manual on always sends (true, false, false), so online and QR are switched
            // off on the server in the same request.
            override fun toggleToOn(view: SwitchView) {
                view.isActivate = false
                view.isOpened = false
                updateTakeNumMethod(true, false, false) { success ->
                    view.isActivate = true
                    if (success) {
                        isManualTakeNumEnabled = true
                        isOnlineTakeNumEnabled = false
                        isQrCodeTakeNumEnabled = false
                        view.isOpened = true
                        switchOnlineTakeNum?.isOpened = false
                        switchQrCodeTakeNum?.isOpened = false
                        setSwitchView()
                        saveToSharedPref()
                        // Only the manual switch posts this event; the online and QR listeners do
                        // not.
                        EventBus.getDefault().post("manual_take_number_change")
                        LogClick("order_b_5ph8xwyq", "b_order_b_pzt4nozm_mc", hashMapOf("switch_status" to 1))
                    }
                }
            }

            // Turning manual off sends all three as false, so a success leaves every method off.
            override fun toggleToOff(view: SwitchView) {
                view.isActivate = false
                view.isOpened = true
                updateTakeNumMethod(false, false, false) { success ->
                    view.isActivate = true
                    if (success) {
                        isManualTakeNumEnabled = false
                        isOnlineTakeNumEnabled = false
                        isQrCodeTakeNumEnabled = false
                        view.isOpened = false
                        switchOnlineTakeNum?.isOpened = false
                        switchQrCodeTakeNum?.isOpened = false
                        setSwitchView()
                        saveToSharedPref()
                        EventBus.getDefault().post("manual_take_number_change")
                        LogClick("order_b_5ph8xwyq", "b_order_b_pzt4nozm_mc", hashMapOf("switch_status" to 0))
                    }
                }
            }
        })

        switchOnlineTakeNum?.setOnStateChangedListener(object : SwitchView.OnStateChangedListener {
            // Online changes only its own flag and passes the current manual and QR flags
            // unchanged. For example, with manual true and QR false the request is (true, true,
            // false).
            override fun toggleToOn(view: SwitchView) {
                view.isActivate = false
                view.isOpened = false
                updateTakeNumMethod(isManualTakeNumEnabled, true, isQrCodeTakeNumEnabled) { success ->
                    view.isActivate = true
                    if (success) {
                        isOnlineTakeNumEnabled = true
                        view.isOpened = true
                        saveToSharedPref()
                        LogClick("order_b_5ph8xwyq", "b_order_b_jbcgyzlc_mc", hashMapOf("switch_status" to 1))
                    }
                }
            }

            override fun toggleToOff(view: SwitchView) {
                view.isActivate = false
                view.isOpened = true
                updateTakeNumMethod(isManualTakeNumEnabled, false, isQrCodeTakeNumEnabled) { success ->
                    view.isActivate = true
                    if (success) {
                        isOnlineTakeNumEnabled = false
                        view.isOpened = false
                        saveToSharedPref()
                        LogClick("order_b_5ph8xwyq", "b_order_b_jbcgyzlc_mc", hashMapOf("switch_status" to 0))
                    }
                }
            }
        })

        switchQrCodeTakeNum?.setOnStateChangedListener(object : SwitchView.OnStateChangedListener {
            // Same pattern as online: only the QR flag changes, and the other two are re-sent as
            // they stand.
            override fun toggleToOn(view: SwitchView) {
                view.isActivate = false
                view.isOpened = false
                updateTakeNumMethod(isManualTakeNumEnabled, isOnlineTakeNumEnabled, true) { success ->
                    view.isActivate = true
                    if (success) {
                        isQrCodeTakeNumEnabled = true
                        view.isOpened = true
                        saveToSharedPref()
                        LogClick("order_b_5ph8xwyq", "b_order_b_juajobcz_mc", hashMapOf("switch_status" to 1))
                    }
                }
            }

            override fun toggleToOff(view: SwitchView) {
                view.isActivate = false
                view.isOpened = true
                updateTakeNumMethod(isManualTakeNumEnabled, isOnlineTakeNumEnabled, false) { success ->
                    view.isActivate = true
                    if (success) {
                        isQrCodeTakeNumEnabled = false
                        view.isOpened = false
                        saveToSharedPref()
                        LogClick("order_b_5ph8xwyq", "b_order_b_juajobcz_mc", hashMapOf("switch_status" to 0))
                    }
                }
            }
        })
    }

    /**
     * Panel visibility follows only the manual flag, so it is refreshed in initView and after
     * manual changes, not after online or QR changes.
     */
    fun setSwitchView() {
        takeNumSetting?.visibility = if (isManualTakeNumEnabled) View.VISIBLE else View.GONE
    }

    /**
     * The write is asynchronous through apply(). It does nothing when the fragment has no
     * activity, because the chain short-circuits on null.
     */
    fun saveToSharedPref() {
        activity?.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)?.edit()
            ?.putBoolean(KEY_MANUAL_ENABLED, isManualTakeNumEnabled)
            ?.putBoolean(KEY_ONLINE_ENABLED, isOnlineTakeNumEnabled)
            ?.putBoolean(KEY_QRCODE_ENABLED, isQrCodeTakeNumEnabled)
            ?.apply()
    }

    /**
     * Posts operateType 1600 with takeNoConfirm as a JSON object of the three flags, and shows a
     * progress dialog while the request runs. The callback gets true only for statusCode 2000 and
     * false for any other response or for a network failure. It is not called at all once the
     * fragment is detached.
     */
    fun updateTakeNumMethod(manual: Boolean, online: Boolean, qrcode: Boolean, callback: (Boolean) -> Unit) {
        val mapiRequest = BasicMApiRequest.mapiPost(
            "http://mapi.shop.example/mapi/queue/updateshopconfig.oqw",
            OQWResponse.DECODER,
            "operateType", "1600",
            "takeNoConfirm", myGson().toJson(mapOf(
                "confirmSwitch" to manual,
                "onlineConfirmSwitch" to online,
                "offlineConfirmSwitch" to qrcode
            ))
        )
        showProgressDialog("设置中")
        HoraiServiceManager.mapiService()?.exec(mapiRequest, object : ModelRequestHandler<OQWResponse>() {
            override fun onRequestFinish(req: MApiRequest<OQWResponse>?, result: OQWResponse?) {
                // When detached, the dialog is not dismissed and the callback is skipped, so the
                // calling switch is never re-enabled.
                if (activity == null || !isAdded) return
                dismissProgressDialog()
                // A null result also fails this check and takes the failure branch.
                if (result?.statusCode == 2000) {
                    val config = TakeNoConfirmConfig()
                    config.confirmSwitch = manual
                    config.onlineConfirmSwitch = online
                    config.offlineConfirmSwitch = qrcode
                    // The cached config is replaced with the sent values, so a later initView
                    // starts from the confirmed state.
                    ShopConfigManager.getInstance().setTakeNoConfirmConfig(config)

                    // Activity was checked non-null just above, so the throw only guards the type.
                    HoraiToastUtil.showShort(activity ?: throw NullPointerException(), "设置成功")
                    callback(true)
                } else {
                    // Shows the server's errorDescription when present, otherwise a generic
                    // failure text.
                    HoraiToastUtil.showShort(activity ?: throw NullPointerException(), result?.errorDescription ?: "设置失败")
                    callback(false)
                }
            }

            // Transport-level failure: same detach guard, then a retry message and
            // callback(false).
            override fun onRequestFailed(req: MApiRequest<OQWResponse>?, error: SimpleMsg?) {
                if (activity == null || !isAdded) return
                dismissProgressDialog()
                HoraiToastUtil.showShort(activity, "设置失败，请稍后重试")
                callback(false)
            }
        })
        // Registered after exec is called, handing the in-flight request to the base fragment's
        // auto-abort tracking.
        addAutoAbortRequest(mapiRequest)
    }

    override fun initActionBar() {
        // Sets the action bar title for this screen.
        addActionBar("取号方式设置")
    }
}
