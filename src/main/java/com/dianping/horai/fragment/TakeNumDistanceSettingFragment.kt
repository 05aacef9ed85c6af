/*
 * Loads the shop's queue-distance setting, lets the user turn the distance limit on or off and
 * edit the online and scan-to-take distances, and posts the whole setting to the server on every
 * change. onCreate copies the cached shop config into the three setting fields, and
 * onBaseViewCreated writes those fields into the views before it attaches any listeners. After
 * that, the views update the fields, and onConfirm sends the current field values. Switch toggles
 * save at once. Text edits are debounced through one main-thread Handler, and any pending edits
 * are dropped in onDestroy.
 */
package com.dianping.horai.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.dianping.dataservice.mapi.BasicMApiRequest
import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.dataservice.mapi.ModelRequestHandler
import com.dianping.horai.base.base.HoraiBaseFragment
import com.dianping.horai.base.manager.HoraiAccountManager
import com.dianping.horai.base.manager.HoraiServiceManager
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.mapimodel.OQWResponse
import com.dianping.horai.base.mapimodel.QueueTakeDistanceConfig
import com.dianping.horai.base.utils.LogClickCloudMode
import com.dianping.horai.base.utils.shortToast
import com.dianping.horai.base.view.HoraiToastUtil
import com.dianping.horai.common.R
import com.dianping.horai.view.SwitchView
import com.dianping.model.SimpleMsg
import org.json.JSONObject

/**
 * 在线/扫码取号定位距离 Fragment
 */
class TakeNumDistanceSettingFragment : HoraiBaseFragment() {

    // 默认值
    private val DEFAULT_LIMIT_DISTANCE_ONLINE = 200000 // 默认在线取号200KM
    /**
     * Used when the cached config holds a negative distance, and as the starting value when there
     * is no cached config at all.
     */
    private val DEFAULT_LIMIT_DISTANCE_QR_CODE = 1000 // 默认二维码取号1KM

    // 防抖延迟时间（毫秒）
    private val DEBOUNCE_DELAY_MS = 500L

    // UI 组件
    private lateinit var switchDistanceLimit: SwitchView
    /**
     * Container for both distance inputs; updateDetailLayoutVisibility shows it only while the
     * limit is enabled.
     */
    private lateinit var distanceDetailLayout: View
    private lateinit var distanceOnlineEditText: EditText
    private lateinit var distanceQrCodeEditText: EditText

    // 配置数据
    private var isDistanceLimitEnabled = false
    /**
     * These fields hold the values that onConfirm sends. They keep the last non-empty input, so
     * clearing an EditText does not reset them.
     */
    var takeNumDistanceOnline = DEFAULT_LIMIT_DISTANCE_ONLINE
    var takeNumDistanceQrCode = DEFAULT_LIMIT_DISTANCE_QR_CODE

    // 防抖 Handler
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Each holds the last scheduled save for its input, so the next keystroke can cancel it and
     * onDestroy can remove it.
     */
    var onlineDistanceDebounceRunnable: Runnable? = null
    var qrCodeDistanceDebounceRunnable: Runnable? = null

    override fun onBaseCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_take_num_distance_setting, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the view exists, so the fields already hold the config values when
        // onBaseViewCreated fills the views.
        updateConfigInner()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a save still waiting on the debounce delay, so onConfirm never runs after the
        // fragment is destroyed.
        onlineDistanceDebounceRunnable?.let { handler.removeCallbacks(it) }
        qrCodeDistanceDebounceRunnable?.let { handler.removeCallbacks(it) }
    }

    /**
     * 更新配置
     */
    private fun updateConfigInner() {
        val shopConfigManager = ShopConfigManager.getInstance()
        val config = shopConfigManager.configDetail.queueDistance

        config?.let {
            // A value of 0 is kept as it is, and only negative values fall back to the defaults.
            // If queueDistance is null, all three fields keep their initial values and the switch
            // starts off.
            isDistanceLimitEnabled = it.distanceSwitch
            // 使用后台配置的值，如果无效则使用默认值
            takeNumDistanceOnline = if (it.onlineDistance >= 0) {
                it.onlineDistance
            } else {
                DEFAULT_LIMIT_DISTANCE_ONLINE
            }
            takeNumDistanceQrCode = if (it.offlineDistance >= 0) {
                it.offlineDistance
            } else {
                DEFAULT_LIMIT_DISTANCE_QR_CODE
            }
        }
    }

    override fun initActionBar() {
        addActionBar("取号距离设置")
    }

    override fun onBaseViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onBaseViewCreated(view, savedInstanceState)

        // With no view, the lateinit views are never assigned, so later calls that touch them
        // would throw.
        if (view == null) return

        // 初始化 UI
        switchDistanceLimit = view.findViewById(R.id.switchDistanceLimit)
        distanceDetailLayout = view.findViewById(R.id.distanceDetailLayout)
        distanceOnlineEditText = view.findViewById(R.id.distanceOnlineEditText)
        distanceQrCodeEditText = view.findViewById(R.id.distanceQrCodeEditText)

        // 设置初始状态
        switchDistanceLimit.setOpened(isDistanceLimitEnabled)
        // Text is set before the TextWatchers are added, so these initial values do not trigger a
        // save.
        distanceOnlineEditText.setText(takeNumDistanceOnline.toString())
        distanceQrCodeEditText.setText(takeNumDistanceQrCode.toString())
        updateDetailLayoutVisibility()

        // 开关切换监听
        switchDistanceLimit.setOnStateChangedListener(object : SwitchView.OnStateChangedListener {
            // A toggle saves right away without the debounce, and it sends the distance values
            // currently held in the fields.
            override fun toggleToOn(view: SwitchView) {
                switchDistanceLimit.setOpened(true)
                isDistanceLimitEnabled = true
                updateDetailLayoutVisibility()
                onConfirm()
                LogClickCloudMode(this, "c_order_b_jucbobpn", "b_order_b_lhsqmkvd_mc", "")
            }

            override fun toggleToOff(view: SwitchView) {
                switchDistanceLimit.setOpened(false)
                isDistanceLimitEnabled = false
                updateDetailLayoutVisibility()
                onConfirm()
                LogClickCloudMode(this, "c_order_b_jucbobpn", "b_order_b_lhsqmkvd_mc", "")
            }
        })

        // 在线取号距离输入监听
        distanceOnlineEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Empty input is skipped entirely: the field keeps its previous value and no save
                // is scheduled.
                val input = s.toString().trim()
                if (!TextUtils.isEmpty(input)) {
                    // Input that is not a valid Int, such as "12a" or a number too large for Int
                    // like "99999999999", is stored as 0.
                    takeNumDistanceOnline = input.toIntOrNull() ?: 0
                    // Each keystroke cancels the save scheduled by the previous one. Typing "1",
                    // "15", "150" within 500 ms therefore produces a single save, with 150.
                    onlineDistanceDebounceRunnable?.let { handler.removeCallbacks(it) }
                    onlineDistanceDebounceRunnable = Runnable {
                        onConfirm()

                        LogClickCloudMode(this, "c_order_b_jucbobpn", "b_order_b_ezqptxbh_mc", "")
                    }
                    // The save runs on the main looper 500 ms after the last edit.
                    handler.postDelayed(onlineDistanceDebounceRunnable!!, DEBOUNCE_DELAY_MS)
                }
            }
        })

        // 扫码取号距离输入监听
        distanceQrCodeEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val input = s.toString().trim()
                if (!TextUtils.isEmpty(input)) {
                    // Follows the same rules as the online input: non-numeric input becomes 0, and
                    // only the last edit within 500 ms is saved.
                    takeNumDistanceQrCode = input.toIntOrNull() ?: 0
                    qrCodeDistanceDebounceRunnable?.let { handler.removeCallbacks(it) }
                    qrCodeDistanceDebounceRunnable = Runnable {
                        onConfirm()
                        LogClickCloudMode(this, "c_order_b_jucbobpn", "b_order_b_ezqptxbh_mc", "")
                    }
                    handler.postDelayed(qrCodeDistanceDebounceRunnable!!, DEBOUNCE_DELAY_MS)
                }
            }
        })
    }

    /**
     * 更新详情布局的可见性
     */
    private fun updateDetailLayoutVisibility() {
        if (isDistanceLimitEnabled) {
            distanceDetailLayout.visibility = View.VISIBLE
        } else {
            distanceDetailLayout.visibility = View.GONE
        }
    }

    /**
     * 确认保存配置
     */
    fun onConfirm() {
        // 免登录状态下不保存，直接关闭开关
        if (HoraiAccountManager.getInstance().checkFreeLogin(activity)) {
            // The switch view is closed and nothing is sent, but isDistanceLimitEnabled and the
            // layout visibility are left unchanged.
            switchDistanceLimit.setOpened(false)
            return
        }

        // 验证输入
        if (isDistanceLimitEnabled) {
            // The check reads the EditText rather than the field, because the field still holds
            // the old value after the text is cleared. When the limit is disabled, the distances
            // are sent without this check.
            if (TextUtils.isEmpty(distanceOnlineEditText.text.toString())) {
                activity?.let { shortToast(it, "请输入在线取号距离") }
                return
            }
            if (TextUtils.isEmpty(distanceQrCodeEditText.text.toString())) {
                activity?.let { shortToast(it, "请输入扫码取号距离") }
                return
            }
        }

        // 构建请求参数
        val paramList = ArrayList<String>()
        val queueDistanceObj = JSONObject()

        // Parameters go as a flat list of alternating key and value, later spread into mapiPost as
        // varargs.
        paramList.add("operateType")
        paramList.add("1500")

        queueDistanceObj.put("distanceSwitch", isDistanceLimitEnabled)
        queueDistanceObj.put("onlineDistance", takeNumDistanceOnline)
        queueDistanceObj.put("offlineDistance", takeNumDistanceQrCode)

        paramList.add("queueDistance")
        // The three settings travel as a single JSON string, for example
        // {"distanceSwitch":true,"onlineDistance":200000,"offlineDistance":1000}.
        paramList.add(queueDistanceObj.toString())

        // 发送请求
        val updateRequest = BasicMApiRequest.mapiPost(
                "http://mapi.example/mapi/queue/updateshopconfig.oqw",
                OQWResponse.DECODER,
                *paramList.toTypedArray()
        )

        // If mapiService() returns null, no request is made and no toast is shown.
        HoraiServiceManager.mapiService()?.exec(updateRequest, object : ModelRequestHandler<OQWResponse>() {
            override fun onRequestFailed(req: MApiRequest<OQWResponse>?, error: SimpleMsg?) {
                HoraiToastUtil.showShort(activity, "保存失败")
            }

            override fun onRequestFinish(req: MApiRequest<OQWResponse>?, result: OQWResponse?) {
                // The response is ignored once the fragment is detached, so no toast is shown and
                // the local config is not updated.
                if (activity == null || !isAdded) return
                if (result != null && result.statusCode == 2000) {
                    // 更新本地配置
                    ShopConfigManager.getInstance().resaveShopConfig()
                    val shopConfigManager = ShopConfigManager.getInstance()
                    // A missing queueDistance is created here so that the saved values can be
                    // written into the cached config, which updateConfigInner reads the next time
                    // the fragment is created.
                    if (shopConfigManager.configDetail.queueDistance == null) {
                        shopConfigManager.configDetail.queueDistance = QueueTakeDistanceConfig()
                    }
                    val queueDistance = shopConfigManager.configDetail.queueDistance

                    queueDistance?.let {
                        it.distanceSwitch = isDistanceLimitEnabled
                        it.onlineDistance = takeNumDistanceOnline
                        it.offlineDistance = takeNumDistanceQrCode
                    }
                    HoraiToastUtil.showShort(activity, "保存成功")
                } else {
                    HoraiToastUtil.showShort(activity, result?.errorDescription ?: "保存失败")
                }
            }
        })

        // Registers the request with the base fragment's auto-abort handling.
        addAutoAbortRequest(updateRequest)
    }
}
