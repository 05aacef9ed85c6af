/*
 * Builds the settings screen for taking queue numbers through the Meituan/Dianping apps. initData
 * reads the shop's open flag, its application record and its online order config from
 * ShopConfigManager, and initView uses those fields to decide which controls to show. onSave turns
 * the switches and limit editors back into a config and posts it to the server. showLimitView
 * creates the limit editors at runtime inside timeTabletLayout, and buildOnlineQueueOrderConfig
 * reads them back from that layout, so both must agree on which child view type each limitType
 * uses. initView reads fields that initData fills, so initData has to run first.
 */
package com.dianping.horai.fragment

import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dianping.dataservice.mapi.BasicMApiRequest
import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.dataservice.mapi.ModelRequestHandler
import com.dianping.horai.base.dataservice.TableDataService
import com.dianping.horai.base.manager.HoraiAccountManager
import com.dianping.horai.base.manager.HoraiServiceManager
import com.dianping.horai.base.manager.authority.AuthorityLeaveManager
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.mapimodel.NumberLimitDetailDTO
import com.dianping.horai.base.mapimodel.OQWDpOpenApply
import com.dianping.horai.base.mapimodel.OQWResponse
import com.dianping.horai.base.mapimodel.OnlineGetQueueOrderConfig
import com.dianping.horai.base.utils.KeyboardUtil
import com.dianping.horai.base.utils.currentTimeMillis
import com.dianping.horai.base.utils.isBigScreen
import com.dianping.horai.base.utils.myGson
import com.dianping.horai.base.utils.sendNovaCodeLog
import com.dianping.horai.base.view.CommonDialog
import com.dianping.horai.base.view.HoraiToastUtil
import com.dianping.horai.base.constants.HDSettingsRefreshEvent
import com.dianping.horai.common.R
import com.dianping.horai.common.applyDpOpen
import com.dianping.horai.view.PeriodNumberGroupView
import com.dianping.horai.view.SelectGetNumLimitDialog
import com.dianping.horai.view.SwitchView
import com.dianping.horai.view.TitleArrowCellView
import com.dianping.horai.view.TitleRightEditCellView
import com.dianping.horai.view.TitleSwitchCellView
import com.dianping.model.SimpleMsg
import org.greenrobot.eventbus.EventBus

/**
 *  美团/大众点评APP取号
 */
class DPEntranceFragment : HoraiBaseSettingFragment() {
    /**
     * Narrows the nullable fragment view so every findViewById below can use it directly. Calling
     * it before the view exists, or after it is destroyed, throws.
     */
    override fun getView(): View = super.getView()!!


    private var dpOpenApply: OQWDpOpenApply? = null
    private var dpOpen: Int = 0 //是否开通点评参数 0  未开通 1  开通
    private var limitType: Int = 0 //限流类型
    private var notOnlineOffer: Int = 0 //是否线下开启了排队取号参数 1 未开启 0 已开启
    private var onlineOrderConfig: OnlineGetQueueOrderConfig? = null
    /**
     * Labels shown in the limit dialog, indexed by dialog position.
     */
    private val items = arrayOf("不限", "自定义时段限量", "全天限量", "全天分桌型限量", "自定义时段分桌型限量")
    /**
     * The limitType stored for each dialog position, so these values are not in position order.
     * Position 3 (全天分桌型限量) maps to type 4, and position 4 maps to type 3.
     */
    private val itemIds = arrayOf(0, 1, 2, 4, 3)
    /**
     * Set from the "online_switch" operate check in initActionBar. When it is false, no save
     * action is added and initView calls setStyle(false) on the online cells.
     */
    private var canOnlineSwitch = true //判断是否有权限

    /**
     * Starts at 1 and is recomputed in initData before initView reads it.
     */
    var dpOpenStatus: Int = 1//美团点评APP取号开通状态   1  已申请  0  可申请开通  2  已开通

    override fun initActionBar() {
        canOnlineSwitch = AuthorityLeaveManager.getInstance().checkOperate("online_switch")
        if (canOnlineSwitch) {
            // The operator bar with the save action appears only when the entrance is already open
            // or the application status is 2. Otherwise this branch adds no action bar at all. On
            // a big screen no back listener is passed.
            if (dpOpen == 1 || dpOpenApply?.applyStatus == 2) {
                if (isBigScreen()) {
                    addOperatorActionBar("美团/大众点评APP取号", View.OnClickListener { onSave() }, null)
                } else {
                    addOperatorActionBar("美团/大众点评APP取号", View.OnClickListener { onSave() }, View.OnClickListener { callFinish() })
                }
            }
        } else {
            addCustomActionbar("美团/大众点评APP取号")
        }
    }

    override fun layout(): Int = R.layout.fragment_dp_entrance

    override fun initData() {
        dpOpenApply = ShopConfigManager.getInstance().configDetail.dpOpenApply
        dpOpen = ShopConfigManager.getInstance().infoDetail.dpOpen
        notOnlineOffer = ShopConfigManager.getInstance().configDetail.supportonline
        // The cases are checked in order, and all of the first three need dpOpen 0 and an
        // application record. Status 0 gives 0 (can apply). Status 1 older than 15 days
        // (1000*60*60*24*15 = 1,296,000,000 ms, which still fits in an Int) also gives 0, while a
        // newer status 1 gives 1 (applied). Every other case, including dpOpen 1 or no record,
        // gives 2.
        dpOpenStatus = when {
            dpOpen == 0 && dpOpenApply != null
                    && dpOpenApply!!.applyStatus == 0 -> {
                0
            }
            dpOpen == 0 && dpOpenApply != null
                    && dpOpenApply?.applyStatus == 1
                    && dpOpenApply!!.applyTime < currentTimeMillis() - 1000 * 60 * 60 * 24 * 15 -> { //申请状态可重新申请开通 美团点评商家信息未开通 && 距离上次申请时间超过15天
                0
            }
            dpOpen == 0 && dpOpenApply != null
                    && dpOpenApply?.applyStatus == 1 -> {
                1
            }
            else -> {
                2
            }
        }
        onlineOrderConfig = ShopConfigManager.getInstance().onlineGetQueueOrderConfig
        // With no online config, limitType falls back to 0, the unlimited option.
        limitType = onlineOrderConfig?.limitType ?: 0
    }

    override fun initView() {
        initActionBar()
        if (dpOpenStatus == 0) { //未申请才显示申请开通
            view.findViewById<TextView>(R.id.openButton).visibility = View.VISIBLE
            view.findViewById<SwitchView>(R.id.switchButton).visibility = View.GONE
            view.findViewById<TextView>(R.id.openButton).text = "申请开通"
            activity?.resources?.let { res ->
                view.findViewById<TextView>(R.id.openButton).background = res.getDrawable(R.drawable.btn_theme_border)
            }
            view.findViewById<TextView>(R.id.openButton).setOnClickListener {
                showProgressDialog("申请中...")
                // applyDpOpen takes the failure callback first and the success callback second. On
                // success, the local config records application status 1 with the current time and
                // is persisted. A later initData will therefore show "已申请" until 15 days have
                // passed.
                applyDpOpen({
                    dismissProgressDialog()
                    HoraiToastUtil.showLong(activity, "申请失败，请检查网络后重试")
                }, { msg ->
                    HoraiToastUtil.showLong(activity, "申请成功，客服专员将在工作日2日内联系您")
                    view.findViewById<TextView>(R.id.openButton).text = "已申请"
                    activity?.resources?.let { res ->
                        view.findViewById<TextView>(R.id.openButton).setTextColor(res.getColor(R.color.light_gray))
                    }
                    view.findViewById<TextView>(R.id.openButton).background = null
                    ShopConfigManager.getInstance().configDetail.dpOpenApply = OQWDpOpenApply(1, currentTimeMillis())
                    ShopConfigManager.getInstance().resaveShopConfig()
                    dpOpenStatus = 1
                    dismissProgressDialog()
                })
            }
        } else if (dpOpenStatus == 1) { //已经申请，显示已申请
            view.findViewById<TextView>(R.id.openButton).text = "已申请"
            activity?.resources?.let { res ->
                view.findViewById<TextView>(R.id.openButton).setTextColor(res.getColor(R.color.light_gray))
            }
            view.findViewById<TextView>(R.id.openButton).background = null
            //不可申请时
            view.findViewById<TextView>(R.id.openButton).visibility = View.VISIBLE
            view.findViewById<SwitchView>(R.id.switchButton).visibility = View.GONE
        } else { //开通了之后就显示后面的开关
            view.findViewById<TextView>(R.id.openButton).visibility = View.GONE
            view.findViewById<SwitchView>(R.id.switchButton).visibility = View.VISIBLE
        }
        //set initial value
        view.findViewById<SwitchView>(R.id.switchButton).isOpened = dpOpen == 1
        // The stored flag is inverted: supportonline 0 means the switch is open.
        view.findViewById<TitleSwitchCellView>(R.id.notOnlineOfferView).opened = (notOnlineOffer == 0)

        // Clicking only re-runs updateDpEntranceUI, which acts only when the online config is
        // missing. The new state is sent later by onSave.
        view.findViewById<SwitchView>(R.id.switchButton).setOnClickListener {
            KeyboardUtil.hideSoftInput(context!!, view)
            updateDpEntranceUI()
        }

        //support which type offer cell
        view.findViewById<TitleSwitchCellView>(R.id.notOnlineOfferView).setQuestionMarkVisible(true) {
            showDialog("该开关打开后，需要在线下开始排队取号后才能够在线上取号")
        }

        //update dp_entrance ui
        updateDpEntranceUI()
        val supportOnlineGetOrder = onlineOrderConfig?.supportOnlineGetOrder ?: false
        view.findViewById<TitleSwitchCellView>(R.id.supportOnlineView).opened = supportOnlineGetOrder
        // Limit editors are built only when online ordering starts enabled. Otherwise they are
        // built the first time a limit type is chosen in the dialog.
        if (supportOnlineGetOrder) {
            view.findViewById<LinearLayout>(R.id.supportOnlineDetailMsgLayout).visibility = View.VISIBLE
            showLimitView(limitType)
        } else {
            view.findViewById<LinearLayout>(R.id.supportOnlineDetailMsgLayout).visibility = View.GONE
        }

        //support online cell
        view.findViewById<TitleSwitchCellView>(R.id.supportOnlineView).setQuestionMarkVisible(true) {
            showDialog("该开关控制用户是否可以在美团点评APP、商家微信公众号点击取号")
        }

        //support online cell
        view.findViewById<TitleSwitchCellView>(R.id.supportOnlineView).setOnStateChangedListener(object : SwitchView.OnStateChangedListener {
            override fun toggleToOff(view: SwitchView) {
                this@DPEntranceFragment.view.findViewById<TitleSwitchCellView>(R.id.supportOnlineView).opened = false
                this@DPEntranceFragment.view.findViewById<LinearLayout>(R.id.supportOnlineDetailMsgLayout).visibility = View.GONE
            }

            override fun toggleToOn(view: SwitchView) {
                this@DPEntranceFragment.view.findViewById<TitleSwitchCellView>(R.id.supportOnlineView).opened = true
                this@DPEntranceFragment.view.findViewById<LinearLayout>(R.id.supportOnlineDetailMsgLayout).visibility = View.VISIBLE
            }
        })

        //support online limit view
        view.findViewById<TitleArrowCellView>(R.id.supportOnlineLimitView).setOnClickListener {
            KeyboardUtil.hideSoftInput(context!!, view)
            // The current label is passed to the dialog so it can mark the selected option.
            showNumLimitDialog(view.findViewById<TitleArrowCellView>(R.id.supportOnlineLimitView).value)
        }

        // Without permission and once the entrance is open, the switch is swapped for a plain
        // "开"/"关" text of its state.
        if (!canOnlineSwitch) {
            if (dpOpenStatus == 2) {
                view.findViewById<TextView>(R.id.valueTextView).visibility = View.VISIBLE
                view.findViewById<SwitchView>(R.id.switchButton).visibility = View.GONE
                view.findViewById<TextView>(R.id.valueTextView).text = if (view.findViewById<SwitchView>(R.id.switchButton).isOpened) "开" else "关"
            }
            view.findViewById<TitleArrowCellView>(R.id.supportOnlineLimitView).setStyle(false)
            view.findViewById<TitleSwitchCellView>(R.id.supportOnlineView).setStyle(false)
        }

        view.findViewById<TextView>(R.id.switchTitleTv).setOnClickListener {
            showDialog("该开关控制用户是否可以在美团点评APP看到排队入口")
        }
    }

    /**
     * The callback runs after the dialog is dismissed. onSave passes finish() through it.
     */
    fun showDialog(content: String, callback: () -> Unit = {}) {
        val dialog = CommonDialog("提示", content, context!!)
        dialog.setIgnoreButton("确定") {
            dialog.dismiss()
            callback()
        }
        dialog.show()
    }

    /**
     * When the online config is missing, this forces the switch off, hides the support message and
     * logs. With a config present it only hides the keyboard.
     */
    private fun updateDpEntranceUI() {
        KeyboardUtil.hideSoftInput(context!!, view)
        if (onlineOrderConfig == null) {
            view.findViewById<SwitchView>(R.id.switchButton).isOpened = false
            view.findViewById<LinearLayout>(R.id.dpEntranceSupportMsg).visibility = View.GONE
            sendNovaCodeLog(DPEntranceFragment::class.java, "线上取号配置异常")
            return
        }
    }

    private fun showNumLimitDialog(lightMsg: String) {
        val listener = object : SelectGetNumLimitDialog.OnDialogItemClickListener {
            // Maps the dialog position through itemIds. Picking position 4 sets limitType 3 and
            // rebuilds the editors for that type.
            override fun onClick(position: Int) {
                KeyboardUtil.hideSoftInput(context!!, view)
                limitType = itemIds[position]
                showLimitView(limitType)
            }
        }
        val dialog = SelectGetNumLimitDialog(context!!, items, lightMsg, listener)
        dialog.show()
    }

    /**
     * Stored stock values prefill the editors only when the requested type equals the saved
     * limitType. Switching to another type starts from empty values, so the query below returns 0.
     * limitType must be one of itemIds, or indexOf gives -1 and the items lookup throws.
     */
    private fun showLimitView(limitType: Int) {
        val list = mutableListOf<NumberLimitDetailDTO>()
        if (onlineOrderConfig != null && limitType == onlineOrderConfig?.limitType) {
            val numberLimitDetails = onlineOrderConfig?.numberLimitDetails
            list.addAll(numberLimitDetails?.toMutableList() ?: mutableListOf())
        }
        view.findViewById<LinearLayout>(R.id.supportOnlineDetailMsgLayout).visibility = View.VISIBLE
        val index = itemIds.indexOf(limitType)
        view.findViewById<TitleArrowCellView>(R.id.supportOnlineLimitView).value = items[index]
        // Returns the stock of the first detail matching both keys, or 0 when none matches.
        fun query(type: Int, tableType: Int): Int {
            val data = list.firstOrNull {
                it.type == type && it.tableType == tableType
            }
            return data?.stock ?: 0
        }
        when (limitType) {
            0 -> {
                // 不限
                view.findViewById<LinearLayout>(R.id.timeTabletLayout).visibility = View.GONE
            }
            1 -> {
                // 自定义时段限量
                view.findViewById<LinearLayout>(R.id.timeTabletLayout).visibility = View.VISIBLE
                view.findViewById<LinearLayout>(R.id.timeTabletLayout).removeAllViews()
                // Type 1 gets an empty table list, while type 3 gets the available tables.
                // Otherwise both use the same period group view, which buildOnlineQueueOrderConfig
                // reads back.
                val floatingTableGroupView = PeriodNumberGroupView(activity!!, mutableListOf(), list)
                view.findViewById<LinearLayout>(R.id.timeTabletLayout).addView(floatingTableGroupView)
            }
            2 -> {
                // 全天限量
                view.findViewById<LinearLayout>(R.id.timeTabletLayout).visibility = View.VISIBLE
                view.findViewById<LinearLayout>(R.id.timeTabletLayout).removeAllViews()
                val summarizingView = TitleRightEditCellView(activity!!)
                // itemId 0 decodes at save time to type 0 and tableType 0, the same key that
                // query(0, 0) reads.
                summarizingView.itemId = 0
                summarizingView.setTitle("限制取号单数")
                summarizingView.setUnit("单")
                summarizingView.setMaxLength(3)
                summarizingView.setInputHint("请输入数量")
                summarizingView.setInputType(InputType.TYPE_CLASS_NUMBER)
                summarizingView.setValue(query(0, 0).toString())
                view.findViewById<LinearLayout>(R.id.timeTabletLayout).addView(summarizingView)
            }
            3 -> {
                //自定义时段分桌型限量
                view.findViewById<LinearLayout>(R.id.timeTabletLayout).visibility = View.VISIBLE
                val tableList = TableDataService.getInstance().availableTableList
                view.findViewById<LinearLayout>(R.id.timeTabletLayout).removeAllViews()
                val floatingTableGroupView = PeriodNumberGroupView(activity!!, tableList, list)
                view.findViewById<LinearLayout>(R.id.timeTabletLayout).addView(floatingTableGroupView)
            }
            4 -> {
                //全天分桌型限量
                view.findViewById<LinearLayout>(R.id.timeTabletLayout).visibility = View.VISIBLE
                val tableList = TableDataService.getInstance().availableTableList
                view.findViewById<LinearLayout>(R.id.timeTabletLayout).removeAllViews()
                tableList.forEach {
                    val summarizingView = TitleRightEditCellView(activity!!)
                    // itemId carries the table type. At save it is split as itemId/10 and
                    // itemId%10, so table type 7 becomes type 0 and tableType 7, matching query(0,
                    // 7).
                    summarizingView.itemId = it.type.toLong()
                    summarizingView.setTitle(it.tableName)
                    summarizingView.setUnit("单")
                    summarizingView.setInputHint("请输入数量")
                    summarizingView.setMaxLength(3)
                    summarizingView.setInputType(InputType.TYPE_CLASS_NUMBER)
                    summarizingView.setValue(query(0, it.type).toString())
                    view.findViewById<LinearLayout>(R.id.timeTabletLayout).addView(summarizingView)
                }
            }
        }
    }

    private fun onSave() {
        // If the free-login check returns true, the switch is reset to off and nothing is sent.
        if (HoraiAccountManager.getInstance().checkFreeLogin(activity)) {
            view.findViewById<SwitchView>(R.id.switchButton).isOpened = false
            return
        }

        // A null result means overlapping time periods were found. The toast has already been
        // shown and no request is made.
        val config: OnlineGetQueueOrderConfig? = buildOnlineQueueOrderConfig()

        config?.let {
            val params = ArrayList<String>()
            params.add("status")
            // Parameters are alternating key/value strings. status comes from the entrance switch,
            // and supportonline is the inverse of the notOnlineOffer cell.
            params.add(if (view.findViewById<SwitchView>(R.id.switchButton).isOpened) "1" else "0")
            params.add("onlineorderconfig")
            params.add(myGson().toJson(config))
            params.add("supportonline")
            params.add(if (view.findViewById<TitleSwitchCellView>(R.id.notOnlineOfferView).isOpen) "0" else "1")
            val request = BasicMApiRequest.mapiPost("http://api.queue.example/mapi/queue/updatedpshopopenstatus.oqw",
                    OQWResponse.DECODER, *params.toTypedArray())

            val mapiService = HoraiServiceManager.mapiService()
            mapiService?.exec(request, object : ModelRequestHandler<OQWResponse>() {

                override fun onRequestFinish(req: MApiRequest<OQWResponse>?, result: OQWResponse?) {
                    // The callback can arrive after the fragment is detached, and touching the
                    // view then would fail. Both handlers return early in that case.
                    if (activity == null || !isAdded) {
                        return
                    }
                    // Only statusCode 2000 counts as success. Any other code, or a missing result,
                    // shows the server's errorDescription when there is one.
                    if (result == null || result.statusCode != 2000) {
                        HoraiToastUtil.showLong(activity, result?.errorDescription ?: "设置失败，请稍后重试")
                    } else {
                        //成功
                        ShopConfigManager.getInstance().infoDetail.dpOpen = if (view.findViewById<SwitchView>(R.id.switchButton).isOpened) 1 else 0
                        ShopConfigManager.getInstance().configDetail.supportonline = if (!view.findViewById<TitleSwitchCellView>(R.id.notOnlineOfferView).isOpen) 1 else 0
                        // Local cache updates happen only after the server accepts the change, so
                        // ShopConfigManager mirrors what was saved. The event lets other settings
                        // screens refresh.
                        ShopConfigManager.getInstance().setOnlineGetQueueOrderConfig(config)
                        EventBus.getDefault().post(HDSettingsRefreshEvent())
                        // The message reports the entrance and online-ordering states read from
                        // the switches. Pressing OK closes the screen.
                        showDialog("操作成功，排队入口${if (view.findViewById<SwitchView>(R.id.switchButton).isOpened) "开启" else "关闭"}，线上取号${if (view.findViewById<TitleSwitchCellView>(R.id.supportOnlineView).isOpen) "开启" else "关闭"}") { finish() }
                    }
                }

                override fun onRequestFailed(req: MApiRequest<OQWResponse>?, error: SimpleMsg?) {
                    if (activity == null || !isAdded) {
                        return
                    }
                    HoraiToastUtil.showLong(activity, "设置失败，请稍后重试")
                    // On a network failure the entrance switch is flipped from its current state.
                    view.findViewById<SwitchView>(R.id.switchButton).isOpened = !view.findViewById<SwitchView>(R.id.switchButton).isOpened
                }
            })
            // The request is handed to the base class's addAutoAbortRequest.
            addAutoAbortRequest(request)
        }
    }

    /**
     * Returns null only when custom time periods overlap. Otherwise it returns a new config; when
     * online ordering is closed, only supportOnlineGetOrder and limitType are set.
     */
    private fun buildOnlineQueueOrderConfig(): OnlineGetQueueOrderConfig? {
        val onlineOrderConfig = OnlineGetQueueOrderConfig()
        onlineOrderConfig.supportOnlineGetOrder = view.findViewById<TitleSwitchCellView>(R.id.supportOnlineView).isOpen
        onlineOrderConfig.limitType = limitType
        if (view.findViewById<TitleSwitchCellView>(R.id.supportOnlineView).isOpen) {
            val list = mutableListOf<NumberLimitDetailDTO>()
            when (limitType) {
                0 -> onlineOrderConfig.numberLimitSwitch = false
                // Types 2 and 4 are read from the TitleRightEditCellView rows built by
                // showLimitView.
                2, 4 -> {
                    onlineOrderConfig.numberLimitSwitch = true
                    for (i in 0 until view.findViewById<LinearLayout>(R.id.timeTabletLayout).childCount) {
                        val childAt = view.findViewById<LinearLayout>(R.id.timeTabletLayout).getChildAt(i)
                        if (childAt is TitleRightEditCellView) {
                            NumberLimitDetailDTO().apply {
                                type = (childAt.itemId / 10).toInt()
                                tableType = (childAt.itemId % 10).toInt()
                                // An empty input counts as a stock of 0.
                                stock = if (childAt.value.isEmpty()) 0 else childAt.value.toInt()
                                list.add(this)
                            }
                        }
                    }
                }
                else -> {
                    onlineOrderConfig.numberLimitSwitch = true
                    for (i in 0 until view.findViewById<LinearLayout>(R.id.timeTabletLayout).childCount) {
                        val childAt = view.findViewById<LinearLayout>(R.id.timeTabletLayout).getChildAt(i)
                        if (childAt is PeriodNumberGroupView) {
                            list.addAll(childAt.getNumberLimitDetail())
                            break
                        }
                    }
                    // One entry for each distinct timePeriod, since several details can share a
                    // period.
                    val weeksMap = list.distinctBy { it.timePeriod }.map { it.timePeriod }
                    // Seven slots, one per weekdayBits index. A slot stays null when no period
                    // covers that day, and the checks below skip it.
                    val sortData: Array<ArrayList<Pair<String, String>>?> = Array(7, { null })
                    weeksMap.forEach { detail ->
                        detail?.apply {
                            // A missing or empty weekdayBits is replaced with all seven days. The
                            // array is written into the period object itself, so the saved JSON
                            // carries it too.
                            if (weekdayBits == null) {
                                weekdayBits = intArrayOf(1, 1, 1, 1, 1, 1, 1)
                            } else if (weekdayBits.count() == 0) {
                                weekdayBits = intArrayOf(1, 1, 1, 1, 1, 1, 1)
                            }
                            weekdayBits.forEachIndexed { index, i ->
                                if (i == 1) {
                                    if (sortData[index] == null) {
                                        sortData[index] = arrayListOf()
                                    }
                                    sortData[index]?.add(Pair(timeBegin, timeEnd))
                                }
                            }
                        }
                    }
                    // Orders periods by start time in minutes. "09:30" becomes 9*60+30 = 570. If
                    // either start is empty, the two periods compare as equal.
                    val timePeriodCompare: (Pair<String, String>, Pair<String, String>) -> Int = { period1, period2 ->
                        var result = 0
                        val oneStart = period1.first
                        val twoStart = period2.first
                        if (!TextUtils.isEmpty(oneStart) && !TextUtils.isEmpty(twoStart)) {
                            val startHour = oneStart.split(":").dropLastWhile { it.isEmpty() }.toTypedArray()[0]
                            val startMinute = oneStart.split(":").dropLastWhile { it.isEmpty() }.toTypedArray()[1]
                            val endHour = twoStart.split(":").dropLastWhile { it.isEmpty() }.toTypedArray()[0]
                            val endMinute = twoStart.split(":").dropLastWhile { it.isEmpty() }.toTypedArray()[1]
                            if (startHour.toInt() * 60 + startMinute.toInt() < endHour.toInt() * 60 + endMinute.toInt()) {
                                result = -1
                            } else if (startHour.toInt() * 60 + startMinute.toInt() > endHour.toInt() * 60 + endMinute.toInt()) {
                                result = 1
                            }
                        }
                        result
                    }
                    for (data in sortData) {
                        data?.sortWith(Comparator(timePeriodCompare))
                        var startTime: Pair<String, String>? = null
                        // 同一天内按开始时间排序后，逐个与上一个时段比较是否重叠
                        data?.forEach {
                            if (startTime != null) {
                                // An empty start counts as 00:00 and an empty end as 23:59, so an
                                // open-ended period covers the whole day.
                                val startHour = (if (startTime!!.first.isNullOrEmpty()) "00:00" else startTime!!.first).split(":").dropLastWhile { it.isEmpty() }.toTypedArray()[0]
                                val startMinute = (if (startTime!!.first.isNullOrEmpty()) "00:00" else startTime!!.first).split(":").dropLastWhile { it.isEmpty() }.toTypedArray()[1]
                                val endHour = (if (startTime!!.second.isNullOrEmpty()) "23:59" else startTime!!.second).split(":").dropLastWhile { it.isEmpty() }.toTypedArray()[0]
                                val endMinute = (if (startTime!!.second.isNullOrEmpty()) "23:59" else startTime!!.second).split(":").dropLastWhile { it.isEmpty() }.toTypedArray()[1]
                                val newStartHour = (if (it.first.isNullOrEmpty()) "00:00" else it.first).split(":").dropLastWhile { it.isEmpty() }.toTypedArray()[0]
                                val newStartMinute = (if (it.first.isNullOrEmpty()) "00:00" else it.first).split(":").dropLastWhile { it.isEmpty() }.toTypedArray()[1]
                                // Periods are sorted by start, so each is compared only with the
                                // one before it. With 11:00–14:00 followed by 13:30–15:00, 660 <=
                                // 810 and 840 >= 810, so saving stops. A period starting exactly
                                // at 14:00 is rejected too, because the end check uses >=.
                                if (startHour.toInt() * 60 + startMinute.toInt() <= newStartHour.toInt() * 60 + newStartMinute.toInt() &&
                                        endHour.toInt() * 60 + endMinute.toInt() >= newStartHour.toInt() * 60 + newStartMinute.toInt()) {
                                    HoraiToastUtil.showShort(activity, "设置时间段有重复，请检查后再保存")
                                    return null
                                }
                            }
                            // Holds the previous period for the next comparison and is reset to
                            // null for each weekday.
                            startTime = it
                        }
                    }
                }
            }
            // The array is sized to the collected list and filled by index. A config built here
            // always starts with null details, so this branch runs every time.
            if (onlineOrderConfig.numberLimitDetails == null) {
                onlineOrderConfig.numberLimitDetails = arrayOfNulls(list.size)
            }
            list.forEachIndexed { index, numberLimitDetailDTO ->
                onlineOrderConfig.numberLimitDetails[index] = numberLimitDetailDTO
            }
        }
        return onlineOrderConfig
    }
}
