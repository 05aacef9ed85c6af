package com.dianping.horai.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dianping.horai.R
import com.dianping.horai.SyncManager
import com.dianping.horai.constants.TVData
import com.dianping.horai.base.utils.shortToast
import com.dianping.horai.manager.config.ConfigManager
import com.dianping.horai.manager.redpoint.RedPointManager
import com.dianping.horai.printer.CommonPrinter
import com.dianping.horai.service.SocketConnectHelper
import com.dianping.horai.utils.AppUpdateManager
import com.dianping.horai.utils.FreeLoginManager
import com.dianping.horai.base.utils.LogClick
import com.dianping.horai.utils.app
import com.dianping.horai.login.commonLogin
import com.dianping.horai.login.commonLogout
import com.dianping.horai.utils.getCallNumModeText
import com.dianping.horai.utils.getCustomAudioText
import com.dianping.horai.utils.getPageModeText
import com.dianping.horai.view.CommonDialog
import kotlinx.android.synthetic.main.fragment_settings.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SettingsFragment() : BaseFragment() {
    /**
     * Kept as a field so the update-check callbacks and onDestroy use the same instance; onDestroy
     * releases it.
     */
    var updateMgr = AppUpdateManager()
    private val fragmentMapping = HashMap<Int, String>()

    init {
        fragmentMapping[R.id.pageMode] = "pagemode"
        fragmentMapping[R.id.tableType] = "tabletypelist"
        fragmentMapping[R.id.bluetooth] = "bluetooth"
    }

    /**
     * Page identifier passed to LogClick when the broadcast row is tapped.
     */
    val pageId: String
        get() = "horai_setting"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // Captured once as non-null so that every click lambda below reuses the same context.
        val context = context!!
        initBlueTooth()
        // Registered after initView has drawn the initial TV status, so later TVData events only
        // update a label that already exists.
        EventBus.getDefault().register(this)
        wxappSwitchHotspot.setOnClickListener { startActivity(context, "horai://wxappswitch") }
        dpEntranceHotspot.setOnClickListener { startActivity(context, "horai://dpentrance") }
        callnumModeHotspot.setOnClickListener { startActivity(context, "horai://callnummode") }
        waitTimeHotspot.setOnClickListener { startActivity(context, "horai://waittime") }
        broadcastHotspot.setOnClickListener {
            LogClick(this@SettingsFragment, pageId, "shop_broadcast_click")
            startActivity(context, "horai://broadcastlist")
        }

        pageModeHotspot.setOnClickListener { startActivity(context, "horai://pagemode") }
        tableSettingHotspot.setOnClickListener { startActivity(context, "horai://tabletypelist") }
        couponHotspot.setOnClickListener { startActivity(context, "horai://couponlist") }
        callModeHotspot.setOnClickListener { startActivity(context, "horai://calltimemode") }
        userHelpHotspot.setOnClickListener {
            // Sets the help red-point count to 0 before navigating, so the dot is refreshed right
            // away and onResume reads the stored count on return.
            updateNewPoint("userHelp", 0)
            startActivity(context, "horai://userhelp")
        }
        customPromptHotspot.setOnClickListener { startActivity(context, "horai://customprompt") }
        checkForUpdateHotspot.setOnClickListener {
            updateNewPoint("update", 0)
            showProgressDialog("检查中...")
            // The progress dialog must be closed on both paths: the first lambda handles a failed
            // check, and the second gets whether a newer version exists and either shows the
            // update dialog or a toast.
            updateMgr.checkForAppUpdate(
                context,
                {
                    dismissDialog()
                    activity!!.shortToast("检查更新失败")
                }, { needUpdate ->
                    dismissDialog()
                    if (needUpdate) {
                        updateMgr.showUpdateDialog(context, true)
                    } else {
                        activity!!.shortToast("已是最新版")
                    }
                })
        }
        aboutUsHotspot.setOnClickListener { startActivity(context, "horai://about") }
        logoutHotspot.setOnClickListener { logoutPreUpload() }
        customAudioHotspot.setOnClickListener { startActivity(context, "horai://customaudio") }
        shopName.text = ConfigManager.getShopInfo().name
        // Shown only in free-login mode, where initView hides logout; it starts login with the
        // queue schema from the screen config.
        goToLoginHotSpot.setOnClickListener { commonLogin(context, app().screenConfig.QueueSchema()) }

        // Opens a one-button dialog whose body text comes from the phone_tip string resource.
        phoneTip.setOnClickListener {
            val dialog = CommonDialog(context)
            dialog.setTitle("提示")
            val content = resources.getString(R.string.phone_tip)
            dialog.setContent(content)
            dialog.setIgnoreButton("知道了") { dialog.dismiss() }
            dialog.show()
        }
    }

    /**
     * Runs one sync before logout, and either outcome leads to the confirm dialog; on failure the
     * message warns that orders may be lost. The isAdded checks stop the callbacks from touching
     * the dialog or context once the fragment has been detached while the sync was running.
     */
    private fun logoutPreUpload() {
        showProgressDialog("同步数据中...")
        SyncManager.syncOnce(object : SyncManager.ISyncOnce {
            override fun onSucc() {
                if (!isAdded) return
                dismissDialog()
                checkAndLogout("确认退出登录吗？")
            }

            override fun onFail() {
                if (!isAdded) return
                dismissDialog()
                checkAndLogout("当前无网络连接，退出后订单可能会丢失。确认退出登录吗？")
            }
        })
    }

    /**
     * Builds a two-button dialog; only "确定" calls commonLogout, and "取消" just dismisses it.
     */
    private fun checkAndLogout(message: String) {
        val context = this@SettingsFragment.context!!
        val dialog = CommonDialog("提示", message, context)
        dialog.setConfirmButton("确定") {
            dialog.dismiss()
            // The context is read again at click time because the user may confirm well after the
            // dialog was built.
            val context = this@SettingsFragment.context!!
            commonLogout(context)

        }
        dialog.setCancelButton("取消") { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Re-reads every status label each time the screen becomes visible, since the routed screens
     * can change the settings behind them; the TV status is not refreshed here and changes only
     * through onEvent.
     */
    override fun onResume() {
        super.onResume()
        updatePrinterConnect()
        updateDpEntrance()
        updateWaitTime()
        updateCallTime()
        updateBroadcast()
        updateWxappSwitchText()
        updateCustomPromptText()
        refreshNewPoint("update")
        refreshNewPoint("userHelp")
        callnumModeTextView.text = getCallNumModeText()
        pageModeTextView.text = getPageModeText()
        updateCustomAudio()
        updateCoupon()
    }

    /**
     * In free-login mode the TV-connect row and logout are hidden and the login row is shown;
     * otherwise the reverse, and only then does the TV row get a click listener.
     */
    fun initView() {
        updateWxappSwitchText()
        updateCustomPromptText()
        updateTVStatus()
        if (FreeLoginManager.isFreeLogged()) {
            tvConnectHotspot.visibility = View.GONE
        } else {
            tvConnectHotspot.visibility = View.VISIBLE
            tvConnectHotspot.setOnClickListener {
                val context = context!!
                startActivity(context, "horai://tvconnect")
            }
        }
        if (FreeLoginManager.isFreeLogged()) {
            logoutHotspot.visibility = View.GONE
            goToLoginHotSpot.visibility = View.VISIBLE
        } else {
            logoutHotspot.visibility = View.VISIBLE
            goToLoginHotSpot.visibility = View.GONE
        }
    }

    /**
     * The printer row is shown and made clickable only when CommonPrinter reports support; its
     * status text is filled at once and again on each resume.
     */
    fun initBlueTooth() {
        if (CommonPrinter.isSupportConnectPrinter()) {
            blueToothHotspot.visibility = View.VISIBLE
            blueToothHotspot.setOnClickListener {
                val context = context!!
                startActivity(context, "horai://printerconnect")
            }
            updatePrinterConnect()
        } else {
            blueToothHotspot.visibility = View.GONE
        }
    }

    /**
     * Same pattern as the other update functions: free-login shows the login-required text,
     * otherwise the shop flag decides, e.g. tipOpen 1 gives "已开启" and 0 or any other value gives
     * "未开启".
     */
    fun updateCustomPromptText() {
        if (FreeLoginManager.isFreeLogged()) {
            customPromptTextView.text = "登录后可用"
        } else {
            val enable = ConfigManager.getShopInfo().tipOpen == 1
            customPromptTextView.text = if (enable) "已开启" else "未开启"
        }
    }

    fun updateWxappSwitchText() {
        if (FreeLoginManager.isFreeLogged()) {
            wxappSwitchTextView.text = "登录后可用"
        } else {
            // Only a value of exactly 1 counts as open.
            val openWxapp = ConfigManager.getShopInfo().open == 1
            wxappSwitchTextView.text = if (openWxapp) "已开启" else "未开启"
        }
    }

    /**
     * Not gated by login mode, unlike the other labels; it reflects the live printer connection
     * only.
     */
    fun updatePrinterConnect() {
        val connected = CommonPrinter.isConnectPrinter()
        blueToothTextView.text = if (connected) "已连接" else "未连接"
    }

    fun updateDpEntrance() {
        if (FreeLoginManager.isFreeLogged()) {
            dpEntranceTextView.text = "登录后可用"
        } else {
            dpEntranceTextView.text = if (ConfigManager.getShopInfo().dpOpen == 1) "已开启" else "未开启"
        }
    }

    fun updateWaitTime() {
        if (FreeLoginManager.isFreeLogged()) {
            waitTimeTextView.text = "登录后可用"
        } else {
            // Read from a boolean setting rather than from a shop-info flag.
            val enable = ConfigManager.waittimeEnable
            waitTimeTextView.text = if (enable) "已开启" else "未开启"
        }
    }

    fun updateCallTime() {
        if (FreeLoginManager.isFreeLogged()) {
            callTimeModeTextView.text = "登录后可用"
        } else {
            // callVoiceMode 2 gives the two-call text and 3 the three-call text; any other value,
            // such as 1 or 0, falls back to a single call.
            callTimeModeTextView.text =
                when (ConfigManager.callVoiceMode) {
                    2 -> {
                        "连续叫号两次"
                    }
                    3 -> {
                        "连续叫号三次"
                    }
                    else -> {
                        "单次叫号"
                    }
                }
        }
    }

    // 广播

    fun updateBroadcast() {
        if (FreeLoginManager.isFreeLogged()) {
            broadcastTextView.text = "登录后可用"
        } else {
            broadcastTextView.text = ""
        }
    }

    /**
     * When logged in, the label text comes from getCustomAudioText.
     */
    fun updateCustomAudio() {
        if (FreeLoginManager.isFreeLogged()) {
            customAudioTv.text = "登录后可用"
        } else {
            customAudioTv.text = getCustomAudioText()
        }
    }

    fun updateCoupon() {
        if (FreeLoginManager.isFreeLogged()) {
            couponTextView.text = "登录后可用"
        } else {
            couponTextView.text = ""
        }
    }

    /**
     * Shows a dot only when its red point exists and showRedPoint() is true; INVISIBLE keeps the
     * dot's layout space so the row does not shift. Any other type string does nothing.
     */
    private fun refreshNewPoint(type: String) {
        when (type) {
            "update" -> {
                val point = RedPointManager.getRedPoint(RedPointManager.UPDATE_RP)
                if (point != null && point.showRedPoint()) {
                    newPoint.visibility = View.VISIBLE
                } else {
                    newPoint.visibility = View.INVISIBLE
                }
            }
            "userHelp" -> {
                val userHelpRPD =
                    RedPointManager.getRedPoint(RedPointManager.USER_HELP_RP)
                if (userHelpRPD != null && userHelpRPD.showRedPoint()) {
                    userHelpNewPoint.visibility = View.VISIBLE
                } else {
                    userHelpNewPoint.visibility = View.INVISIBLE
                }
            }
            else -> {
            }
        }
    }

    /**
     * Writes pointCount and then redraws the matching dot through refreshNewPoint. If
     * RedPointManager has no entry for that key, neither the count nor the view changes. Whether a
     * count of 0 hides the dot depends on showRedPoint.
     */
    internal fun updateNewPoint(type: String, value: Int) {
        when (type) {
            "update" -> {
                val point = RedPointManager.getRedPoint(RedPointManager.UPDATE_RP)
                if (point != null) {
                    point.pointCount = value
                    refreshNewPoint(type)
                }
            }
            "userHelp" -> {
                val userHelpRPD =
                    RedPointManager.getRedPoint(RedPointManager.USER_HELP_RP)
                if (userHelpRPD != null) {
                    userHelpRPD.pointCount = value
                    refreshNewPoint(type)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Subscribes to every event type but acts only on TVData; it is delivered on the main thread,
     * so labels can be set directly. Codes other than the two known ones leave the flag as it is
     * but still redraw the label.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Any) {
        if (event is TVData) {
            if (event.code == "event_tv_connected") {
                SocketConnectHelper.getInstance().isConnected = true
            } else if (event.code == "event_tv_disconnect") {
                SocketConnectHelper.getInstance().isConnected = false
            }
            updateTVStatus()
        }
    }

    /**
     * Reads the shared connection flag, so the label reflects changes made here by onEvent and any
     * set elsewhere.
     */
    private fun updateTVStatus() {
        val connected = SocketConnectHelper.getInstance().isConnected
        if (connected) {
            tvConnectTextView.text = "已连接"
        } else {
            tvConnectTextView.text = "未连接"
        }
    }

    override fun onDestroyView() {
        // Unregistering balances the register call in onViewCreated so the bus stops delivering
        // events while this fragment has no view.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun onDestroy() {
        updateMgr.release()
        // Releases the update manager before the base teardown.
        super.onDestroy()
    }
}
