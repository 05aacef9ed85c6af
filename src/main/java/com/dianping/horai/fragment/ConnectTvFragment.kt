/*
 * Screen for adding a queue-display TV: it shows the currently paired TV, lets the user connect by
 * typing a pairing code, and reacts to TV connection events. onCreate reads the "key" argument
 * into either tvIp or uuid and registers with EventBus; initView wires the help dialogs, the
 * Bluetooth entry and the clickable download text, and starts an async TV app version check.
 * onEvent then updates tvIp and redraws tvLayout through updateTVContainer. The version check
 * fills androidDownloadURL and tvAppVersionCode, which the download span and the upgrade warning
 * read later. onDestroyView unregisters from EventBus and releases the TVUpdateManager.
 */
package com.dianping.horai.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.method.ReplacementTransformationMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import com.dianping.horai.base.constants.TVData
import com.dianping.horai.base.dataservice.TvBluetoothConnectedEvent
import com.dianping.horai.base.manager.TVUpdateManager
import com.dianping.horai.base.utils.TvClickSpan
import com.dianping.horai.base.utils.debugLog
import com.dianping.horai.base.utils.isboolIp
import com.dianping.horai.base.utils.LogView
import com.dianping.horai.base.utils.startSubSettingActivity
import com.dianping.horai.base.view.CommonDialog
import com.dianping.horai.base.view.HoraiToastUtil
import com.dianping.horai.common.R
import com.dianping.horai.old.tvconnect.TVConnectManager
import com.dianping.horai.provider.TVDeviceConnectManager
import com.dianping.horai.provider.TVDeviceInfo
import com.dianping.horai.tvconnect.HoraiTVConnectManager
import com.dianping.horai.tvconnect.HoraiTVConnectionConfig
import com.dianping.horai.tvconnect.constant.HoraiTVConnectionType
import com.dianping.horai.tvconnect.listener.HoraiTVConnectResultListener
import com.dianping.horai.tvconnect.log.CLOUD_TV_CONNECT_STATUS
import com.dianping.horai.tvconnect.log.CLOUD_TV_CONNECT_STEP
import com.dianping.horai.tvconnect.log.HoraiCloudTVLogManager
import com.dianping.horai.tvconnect.network.data.HoraiTVConnectionData
import com.dianping.horai.view.QrcodePopup
import kotlinx.android.synthetic.main.activity_connect_tv_layout.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The nested AllCapTransformationMethod only changes how text is drawn: lowercase a–z appear as
 * uppercase while the EditText's content keeps the typed case, which is why the connect handler
 * uppercases the text again.
 */
class ConnectTvFragment: HoraiSettingBaseFragment() {    class AllCapTransformationMethod : ReplacementTransformationMethod() {
        override fun getOriginal(): CharArray {
            // Original and replacement arrays are matched by index, so both must keep the same
            // length and order.
            return charArrayOf('a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z')
        }

        override fun getReplacement(): CharArray {
            return charArrayOf('A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z')
        }
    }

    /**
     * Assigned only when howToGetIP is tapped; each tap builds a fresh dialog, and the dismiss
     * lambda reads whichever dialog this property holds at that moment.
     */
    lateinit var dialog: CommonDialog
    var dialogHowToGetUUID: CommonDialog? = null

    /**
     * Kept so showTVUpdateDialog can tell whether an upgrade warning is already on screen.
     */
    var tipDialog: CommonDialog? = null
    override fun initActionBar() {
        addCustomActionbar("添加电视设备")
    }

    /**
     * Supplies the published TV app version and download URL; released in onDestroyView.
     */
    val app: TVUpdateManager = TVUpdateManager()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument yields "", and the key then goes to whichever field the check below
        // picks.
        key = arguments?.getString("key")?:""

        // Only one of tvIp or uuid is filled from the key; the other keeps "" and simply finds no
        // TV in updateTVContainer.
        if (isboolIp(key)) {
            tvIp = key
        } else {
            uuid = key
        }

        EventBus.getDefault().register(this)
    }

    var key: String = ""
    var uuid: String = ""
    var tvIp: String  = ""

    override fun initData() {
      
    }

    override fun layout(): Int {
        return R.layout.activity_connect_tv_layout
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        LogView(this, "horai_tv_connect")
        howToGetUUID.setOnClickListener {
            // A new dialog is built on every tap; the tap is also recorded as the
            // STEP_CLICK_INSTRUCT step.
            dialogHowToGetUUID = CommonDialog(context!!)
            dialogHowToGetUUID?.setTitle("如何查看排队电视配对码")
            dialogHowToGetUUID?.setContent("打开美团排队TV版，联网后首页可查看排队排队码")
            dialogHowToGetUUID?.setIgnoreButton("知道了") {
                dialogHowToGetUUID?.dismiss()
            }
            dialogHowToGetUUID?.show()
            HoraiCloudTVLogManager.recordConnectStep(context!!, CLOUD_TV_CONNECT_STEP.STEP_CLICK_INSTRUCT ,CLOUD_TV_CONNECT_STATUS.DEFAULT)
        }
        // Draws the initial TV state from uuid and tvIp before any connection event arrives.
        updateTVContainer()

        bluetoothTvConnect.setOnClickListener {
            val bundle = Bundle()
            bundle.putBoolean("show_title_bar", true)
            // The Bluetooth flow opens in a sub-setting activity with a title bar; a
            // TvBluetoothConnectedEvent later closes this screen.
            activity!!.startSubSettingActivity(BluetoothTvConnectFragment::class.java, bundle)
        }

        // 引导用户查看电视IP地址
        howToGetIP.setOnClickListener {
            dialog = CommonDialog(context!!)
            dialog.setTitle("如何查看电视IP地址")
            dialog.setContent("在电视中打开美团排队TV版, 未连接状态下首页即可查看IP地址")
            dialog.setIgnoreButton("知道了") {
                dialog.dismiss()
            }
            dialog.show()
        }

        var string = SpannableString("1 在电视应用市场下载美团排队并安装(下载不了请点击这里)")
        var span = ForegroundColorSpan(Color.parseColor("#4d8ade"))
        var downloadTvSpan = DownloadTvSpan(activity!!) {
            val popupMeDialog = QrcodePopup(context!!)
            // androidDownloadURL stays empty until the version check returns a non-empty URL, so a
            // tap before that only shows the failure toast.
            if (TextUtils.isEmpty(androidDownloadURL)) {
                HoraiToastUtil.showShort(activity, "获取二维码失败")
            } else {
                popupMeDialog.url = androidDownloadURL
                popupMeDialog.title = "请用安卓手机扫描下方二维码下载安装包，通过U盘将安装包拷贝到电视设备。"
                popupMeDialog.show()
            }
        }
        // The offsets are hard-coded character indices: 24 to 27 cover the four characters before
        // the closing parenthesis, so any change to the text means recounting them.
        string.setSpan(downloadTvSpan, 24, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        step1.run {
            // LinkMovementMethod is what routes taps on the span to DownloadTvSpan.onClick;
            // without it the text is not clickable.
            movementMethod = LinkMovementMethod.getInstance()
            text = string
        }
        // The success handler overwrites the URL only when the new one is non-empty but always
        // takes versionCode; a failure leaves "" and 0 in place.
        app.checkTVAppVersionInfo(requestSuccessHandler = {
            if (!TextUtils.isEmpty(it.versionMsg.androidDownloadURL)) {
                androidDownloadURL = it.versionMsg.androidDownloadURL
            }
            tvAppVersionCode = it.versionMsg.versionCode
        }, requestFailHandler = {
        })

        updateUUidConnectLayout()
    }

    private fun updateUUidConnectLayout() {
        var input = uuidInput
        // Display-only uppercasing, so the stored text must still be normalised on click.
        input.transformationMethod = AllCapTransformationMethod()

        uuid_connect_btn.setOnClickListener {

            // Every tap is logged before validation, even when the input is later rejected.
            HoraiCloudTVLogManager.recordConnectStep(context!!, CLOUD_TV_CONNECT_STEP.STEP_CLICK_CONNECT, CLOUD_TV_CONNECT_STATUS.STATUS_CLICK_CONNECT)
            // 输入框不为空
            if (uuidInput != null && !uuidInput.text.isNullOrEmpty()) {
                // 常规码走常规流程
                var uuid = uuidInput.text.trim().toString()
                // For example, " ab12cd " becomes "AB12CD".
                uuid = uuid.toUpperCase()

                // There is no upper length limit and no character check: "abc12345" (8 chars) is
                // sent. "E2E999" is diverted to the restart-toast branch instead.
                if (uuid.length >= 6 && uuid != "E2E999") {
                    // The result callbacks log through appContext, so they do not rely on the
                    // fragment still being attached.
                    val appContext = context!!.applicationContext
                    HoraiCloudTVLogManager.recordConnectStep(context!!, CLOUD_TV_CONNECT_STEP.STEP_REQUEST_CONNECT, CLOUD_TV_CONNECT_STATUS.STATUS_CLICK_CONNECT)
                    // A MANUAL connection where the code fills the second config field and the
                    // other string fields are left empty.
                    HoraiTVConnectManager.connect(HoraiTVConnectionType.MANUAL,
                        HoraiTVConnectionConfig("", uuid.toString(), "", "", object : HoraiTVConnectResultListener {
                            override fun onSuccess(data: HoraiTVConnectionData?) {
                                debugLog("log_tag_cloud_tv", "uuid连接成功。 $uuid")
                                HoraiToastUtil.showShort(activity, "设备连接成功")
                                HoraiCloudTVLogManager.recordConnectStep(appContext, CLOUD_TV_CONNECT_STEP.STEP_REQUEST_CONNECT, CLOUD_TV_CONNECT_STATUS.STATUS_CONNECT_SUCCESS)
                                // The safe call skips the delayed finish when the view is already
                                // gone; otherwise the screen closes one second after the toast.
                                uuid_connect_btn?.postDelayed({
                                    finish()
                                }, 1000)
                            }

                            override fun onFailed(failMsg: String?) {
                                HoraiCloudTVLogManager.recordConnectStep(appContext, CLOUD_TV_CONNECT_STEP.STEP_REQUEST_CONNECT, CLOUD_TV_CONNECT_STATUS.STATUS_CONNECT_FAIL)
                                debugLog("log_tag_cloud_tv", "uuid连接失败。 $uuid")
                                // A null failure message gives no toast, only the log entry.
                                failMsg?.let {
                                    HoraiToastUtil.showShort(activity, it)
                                }
                            }

                        }))
                } else {
                    val uuid = uuidInput.text.trim().toString().toUpperCase()

                    // Rejected inputs: 1–5 characters get the length toast, "E2E999" gets the
                    // restart toast, and an empty result gets the empty toast.
                    if (uuid.isNotEmpty() && uuid.length < 6) {
                        HoraiToastUtil.showShort(activity, "连接码长度为6位!")
                        HoraiCloudTVLogManager.recordConnectStep(context!!, CLOUD_TV_CONNECT_STEP.STEP_CLICK_CONNECT, CLOUD_TV_CONNECT_STATUS.STATUS_CLICK_CONNECT, "连接码长度不足!")
                    } else {
                        if (uuid == "E2E999") {
                            HoraiCloudTVLogManager.recordConnectStep(context!!, CLOUD_TV_CONNECT_STEP.STEP_CLICK_CONNECT, CLOUD_TV_CONNECT_STATUS.STATUS_CLICK_CONNECT, "设备连接码为兜底值!")
                            HoraiCloudTVLogManager.recordDefaultUUIDInput()
                            HoraiToastUtil.showShort(activity, "请重启应用后再重试!")
                        } else {
                            // Input made only of spaces passes the outer isNullOrEmpty check but
                            // trims to "", so it lands here.
                            if (uuid.isEmpty()) {
                                HoraiCloudTVLogManager.recordConnectStep(context!!, CLOUD_TV_CONNECT_STEP.STEP_CLICK_CONNECT, CLOUD_TV_CONNECT_STATUS.STATUS_CLICK_CONNECT, "设备连接码为空!")
                                HoraiToastUtil.showShort(activity, "连接码不能为空!")
                            } else {
                                HoraiToastUtil.showShort(activity, "请输入六位字母或数字 !!")
                            }
                        }
                    }
                    // The raw, untrimmed field text is logged for every rejected input.
                    debugLog("log_tag_cloud_tv", "建连输入UUID不合规则, 输入框原值: ${uuidInput.text}")
                }
            } else {
                // A completely empty field is only logged; the user sees no toast.
                HoraiCloudTVLogManager.recordConnectStep(context!!, CLOUD_TV_CONNECT_STEP.STEP_CLICK_CONNECT, CLOUD_TV_CONNECT_STATUS.STATUS_CLICK_CONNECT, "连接码输入为空!")
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The unregister is wrapped in a try block, so any exception it throws is printed rather
        // than propagated.
        try {
            EventBus.getDefault().unregister(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        app.release()
    }

    /**
     * Lookup order: a device known to TVDeviceConnectManager by uuid, then a TV known to
     * TVConnectManager by tvIp, and otherwise the connect prompt. For example, with an IP key and
     * a matching TV, the layout shows an empty code and that TV's address.
     */
    fun updateTVContainer() {
        val tvDevice = TVDeviceConnectManager.getInstance().getTVDevice(uuid)

        if (tvDevice != null) {
            tvLayout.updateWithModel(tvDevice.uuid, tvDevice.deviceInfo.remoteAddress)
            return
        }

        val tv = TVConnectManager.getInstance().getTV(tvIp)
        if (tv != null) {
            tvLayout.updateWithModel("", tv.address)
            return
        }

        tvLayout.switch2Connect()
    }


    private var androidDownloadURL:String = ""
    // The published TV app version; it stays 0 until checkTVAppVersionInfo answers, so no TV is
    // called outdated before then.
    private var tvAppVersionCode = 0

    /**
     * Takes Any and filters by type, so every posted event type reaches this method and unknown
     * ones are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Any) {
        if (event is TVData) {
            if (event.code == "event_tv_connected") {
                tvLayout.post {
                    tvIp = event.ipAddr
                    // Only a TV older than the published release gets the upgrade warning.
                    val tvVersionCode = TVConnectManager.getInstance().getTV(tvIp)?.versionCode ?: tvAppVersionCode
                    // An unknown TV falls back to tvAppVersionCode, making both sides equal, so no
                    // dialog appears. A TV at version 5 against a published 7 does get the dialog.
                    if (tvVersionCode < tvAppVersionCode) {
                        showTVUpdateDialog()
                    }
                    HoraiToastUtil.showShort(activity, "连接成功")
                    // After a Bluetooth connection the screen closes after one second; any other
                    // connection just redraws tvLayout.
                    if (event.isBluetooth) { // 蓝牙连接成功后延迟关闭页面
                        tvLayout.postDelayed({
                            finish()
                        }, 1000)
                    } else {
                        updateTVContainer()
                    }
                }
            } else if (event.code == "event_tv_disconnect") {
                // The address from the event replaces tvIp, so the redraw looks up the TV that
                // just disconnected.
                tvLayout.post {
                    tvIp = event.ipAddr
                    HoraiToastUtil.showShort(activity, "连接断开")
                    updateTVContainer()

                }

            } else if (event.code == "event_tv_connect_error") {//连接出错
                tvIp = event.ipAddr
                // A device that still reports itself connected is disconnected and flagged false
                // with no toast; an unconnected or unknown device gets the failure toast. The
                // layout is redrawn in both cases.
                var tvDevice: TVDeviceInfo? = TVDeviceConnectManager.getInstance().getTVDeviceByIP(tvIp)
                tvDevice?.let {
                    if (it.deviceInfo.isConnected) {
                        (TVConnectManager.getInstance().getTV(tvIp))?.disConnect(tvIp)
                        TVConnectManager.getInstance().getTV(tvIp)?.isConnected = false
                    } else {
                        HoraiToastUtil.showShort(activity, "连接失败，请检查网络或者重启APP")
                    }
                } ?: HoraiToastUtil.showShort(activity, "连接失败，请检查网络或者重启APP")

                updateTVContainer()

            } else if (event.code == "event_tv_connect_in_use") {
                tvIp = event.ipAddr
                // Same handling as the connect error, with a message saying another device already
                // holds the TV.
                var tvDevice: TVDeviceInfo? = TVDeviceConnectManager.getInstance().getTVDeviceByIP(tvIp)
                tvDevice?.let {
                    if (it.deviceInfo.isConnected) {
                        (TVConnectManager.getInstance().getTV(tvIp))?.disConnect(tvIp)
                        TVConnectManager.getInstance().getTV(tvIp)?.isConnected = false
                    } else {
                        HoraiToastUtil.showShort(activity, "连接失败，已有其他设备连接")
                    }
                } ?: HoraiToastUtil.showShort(activity, "连接失败，已有其他设备连接")

                updateTVContainer()

            }
        } else if (event is TvBluetoothConnectedEvent) {
            // A Bluetooth connection event closes the screen at once, with no delay.
            finish()
        }
    }

    fun showTVUpdateDialog() {
        // Returns early while a previous warning is still showing, so repeated connect events
        // never stack dialogs.
        if (tipDialog != null && tipDialog!!.isShowing) {
            return
        }
        val dialog = CommonDialog(context!!)
        dialog.setTitle("升级提示")
        dialog.setContent("美团排队TV版本过低，请及时升级！")
        dialog.setIgnoreButton("知道了") {
            dialog.dismiss()
        }
        dialog.show()
        tipDialog = dialog
    }


    /**
     * Forwards span taps to the lambda supplied in initView, which opens the QR code popup.
     */
    class DownloadTvSpan(val activity: Activity, val clickHandler: ()->Unit) : TvClickSpan() {
        override fun onClick(widget: View) {
            clickHandler()
        }
    }
}
