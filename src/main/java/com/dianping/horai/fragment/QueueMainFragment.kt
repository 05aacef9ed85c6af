/*
 * Drives a queue screen: it loads queue orders and custom table data, then builds a row of
 * time-period tabs and a row of table-type tabs over a ViewPager, and keeps tab counts, free-desk
 * superscripts and a top tip bar current. Setup runs from onBaseViewCreated through
 * initQueueFragment, whose zipped load calls initView, which runs initData, initPeriodTabView and
 * initTableHeaderView and then creates or notifies the adapter. The shared state is periodList,
 * allTableType, allQueueInfo, tabHeaders, currentPeriodID/currentPeriodIndex and tabSelected, and
 * tabSelected must stay a valid index into tabHeaders. EventBus events arrive on the main thread
 * only between onStart and onStop. On each start, refresh() chooses between a full tab rebuild and
 * a text-only update.
 */
package com.dianping.horai.fragment

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dianping.horai.common.R
import com.dianping.horai.activity.MessageDetailActivity
import com.dianping.horai.adapter.FragmentViewPageAdapter
import com.dianping.horai.base.base.HoraiBaseFragment
import com.dianping.horai.base.constants.CommonConstants
import com.dianping.horai.base.constants.MessageEventData
import com.dianping.horai.base.constants.UpdateQueueEvent
import com.dianping.horai.base.dataservice.AllDataEvent
import com.dianping.horai.base.dataservice.QueueDataEvent
import com.dianping.horai.base.dataservice.TableDataService
import com.dianping.horai.base.initapplication.AppContext
import com.dianping.horai.base.manager.AppLifeManager
import com.dianping.horai.base.manager.HoraiAccountManager
import com.dianping.horai.base.manager.config.ParametersConfigManager
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.manager.redpoint.RedPointManager
import com.dianping.horai.base.manager.sync.SyncLooperManager
import com.dianping.horai.base.model.EventMakeZero
import com.dianping.horai.base.model.MessageInfo
import com.dianping.horai.base.model.PingResult
import com.dianping.horai.base.model.QueueInfo
import com.dianping.horai.base.model.TableTypeInfo
import com.dianping.horai.base.model.TimePeriodInfo
import com.dianping.horai.base.service.MakeZeroService
import com.dianping.horai.base.utils.currentTimeMillis
import com.dianping.horai.base.utils.getShopId
import com.dianping.horai.base.utils.isBigScreen
import com.dianping.horai.base.utils.sendNovaCodeLog
import com.dianping.horai.base.utils.sendNovaCodeLogI
import com.dianping.horai.base.utils.LogClick
import com.dianping.horai.common.getMessageList
import com.dianping.horai.desk.DeskDataService
import com.dianping.horai.localservice.QueueDataService
import com.dianping.horai.localservice.utils.getQueueOrder
import com.dianping.horai.view.MessagePopupView
import com.dianping.horai.view.SmartTabLayout
import com.dianping.horai.view.SuperscripTextView
import com.dianping.horai.view.TopBarView
import java.io.Serializable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func2
import rx.schedulers.Schedulers

/***
 * 排队主页面
 */
open class QueueMainFragment : HoraiBaseFragment(), DeskDataService.OnDeskUpdate, TableDataService.OnTableDataListener {
    /**
     * Created lazily by showMessagePop the first time a dialog message arrives.
     */
    lateinit var messagePopup: MessagePopupView
    /**
     * Time of the last forced UpdateQueueEvent refresh, used to throttle later events.
     */
    private var lastRefreshTime: Long = 0
    /**
     * Id of the selected period; 0 means none chosen yet, and DEFAULT_PERIOD_ID (-1) is the
     * synthetic default period that initDefaultPeriodTab adds.
     */
    private var currentPeriodID: Int = 0
    /**
     * Position of the selected period in periodList, kept together with currentPeriodID.
     */
    private var currentPeriodIndex: Int = 0

    protected var allQueueInfo: List<QueueInfo> = ArrayList()
    private var allTableType: List<TableTypeInfo> = ArrayList()  //所有可用的所有桌型
    protected var tabHeaders = mutableListOf<TabHeaderData>()
    private var periodList = mutableListOf<TimePeriodInfo>()
    /**
     * Hash of the tab types joined with ";", which refreshFragmentData uses to choose a full or a
     * current-page adapter refresh.
     */
    private var tabHeaderListHashCode: Int = 0  //表头内容对比哈希值，用来优化刷新方式
    /**
     * Separator placed between a tab name and its count or time range: empty on big screens, a
     * line break on small ones.
     */
    private var split: String = ""

    /**
     * Snapshot of the shop's showAllTab setting at the last full rebuild; a different live value
     * forces a full rebuild.
     */
    private var isShowAllTab: Int = 1   //根据桌位设置初始化
    /**
     * Set by onTableInit so the next refresh() rebuilds everything; refreshTab clears it.
     */
    private var isNeedPeriodTotalRefresh: Boolean = false
    /**
     * Held so onDestroyView can cancel the initial load before the view is gone.
     */
    private var queueDataSubscription: Subscription? = null

    override fun onBaseCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return LayoutInflater.from(context).inflate(R.layout.fragment_queue_main_layout, container, false)
    }

    override fun onBaseViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onBaseViewCreated(view, savedInstanceState)
        // Computed before initQueueFragment because tab labels built later embed it.
        split = if (isBigScreen()) "" else "\n"
        initQueueFragment()
        initMessage()
    }

    private fun initMessage() {
        // Asks for page 1, 20 items, of unread default messages; the reported total becomes the
        // count of the new-message red point.
        addAutoAbortRequest(getMessageList(1, 20, CommonConstants.MESSAGE_DEFAULT, CommonConstants.MESSAGE_UNREAD) {
            it?.apply {
                RedPointManager.instance.getRedPoint(RedPointManager.instance.MESSAGE_NEW)?.pointCount = total.toInt()
                if (total > 0) {
                    // At most one yellow tip and one dialog are shown: the first message of each
                    // type in list order.
                    var isHadYellow = false
                    var isHadDialog = false
                    this.messageList.forEach {
                        val messageInfo = MessageInfo(it.messageId, it.title, it.content, it.createTime, it.url, it.status, it.type, it.againPushCount)
                        if (!isHadYellow) {
                            if (it.type == CommonConstants.MESSAGE_YELLOW_TIP) {
                                showMessage(messageInfo)
                                isHadYellow = true
                            }
                        }
                        if (!isHadDialog) {
                            if (it.type == CommonConstants.MESSAGE_DIALOG) {
                                showMessagePop(messageInfo)
                                isHadDialog = true
                            }
                        }
                        // Leaves the callback once both kinds are shown, so the rest of the list
                        // is not scanned.
                        if (isHadDialog && isHadYellow) {
                            return@getMessageList
                        }
                    }
                }
            }
        })
    }

    /**
     * Desk status callback: recomputes free-desk text and counts on the headers, then redraws the
     * tab texts and the selected tab's tip.
     */
    override fun onStatusUpdate() {
        updateDeskInfo()
        notifyTabTextChanged()
    }

    private fun showMessagePop(messageInfo: MessageInfo) {
        if (!::messagePopup.isInitialized)
            messagePopup = MessagePopupView(activity)
        // A new dialog message is dropped, not queued, while one is already showing.
        if (messagePopup.isShowing) {
            return
        }

        messagePopup.setMessageInfo(messageInfo)
        messagePopup.showAtLocation(view, Gravity.CENTER, 0, 0)
    }

    private fun showMessage(messageInfo: MessageInfo?) {
        // Checked first because showTipMessage looks up views through view!!.
        if (!isFragmentAdded) {
            return
        }
        messageInfo?.apply {
            // Uses tip type 3; a tap opens the detail screen only when the message has a url or
            // content, and then hides the type 3 tip.
            showTipMessage(messageInfo.title, 3) {
                if (!TextUtils.isEmpty(messageInfo.url) || !TextUtils.isEmpty(messageInfo.content)) {
                    val intent = Intent(context, MessageDetailActivity::class.java)
                    intent.putExtra("messageInfo", messageInfo as Serializable)
                    activity?.startActivity(intent)
                    hideTipMessage(3)
                }
            }
        }
    }

    /**
     * Auto reset: if QueueDataService refuses, logs it and shows a type 2 tip asking for a manual
     * reset; otherwise resets and posts QueueDataEvent so listeners reload their data.
     */
    protected open fun onResetQueueEvent() {
        if (!QueueDataService.getInstance().checkCanReset()) {
            sendNovaCodeLog(MakeZeroService::class.java, "guiling_cant")
            showTipMessage("当前仍有排队号，自动归零失败，请手动归零。", 2)
        } else {
            QueueDataService.getInstance().resetQueue()
            LogClick(this, pageName(), "auto_reset_queue")
            sendNovaCodeLog(MakeZeroService::class.java, "guiling_make")
            //发送event更新数据
            EventBus.getDefault().post(QueueDataEvent())
        }
    }

    /**
     * Load and build happen only when the shop is not in client-login mode; the table listener is
     * registered in both modes.
     */
    protected open fun initQueueFragment() {
        isShowAllTab = ShopConfigManager.getInstance().showAllTab
        if (!ShopConfigManager.getInstance().isClientLogin) {
            // zip emits only after both sources emit; the table result is ignored and the queue
            // result is passed on, which the success handler does not read.
            queueDataSubscription = Observable.zip(getQueueData(), TableDataService.getInstance().getCustomizeTableInfo(), Func2<Boolean, Boolean, Boolean> { t1, _ ->
                t1
            }).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { showProgressDialog("拉取订单中，请稍后...") }
                    .doAfterTerminate { dismissProgressDialog() }
                    .subscribe({
                        // The view is built only after both loads succeed, and the life-cycle
                        // service starts only then; on error only a toast and a log follow.
                        initView()
                        dismissProgressDialog()
                        AppLifeManager.getInstance().startService()
                        sendNovaCodeLogI(QueueMainFragment::class.java, "getQueueData", "get success")
                    }, {
                        shortToast(it?.message)
                        sendNovaCodeLog(QueueMainFragment::class.java, "getQueueData error", it.toString())

                    })
        }
        // Registered under this class as key; onDestroy unregisters with the same key.
        TableDataService.getInstance().registerListener(javaClass, this)
    }

    /**
     * Keeps the selected period if its id is still in the reloaded list, else falls back to the
     * first period's id, or 0 when the list is empty. Example: periods [-1, 5, 7] with id 7 give
     * index 2; if 7 is removed, index 0 and id -1.
     */
    override fun onTableInit() {
        periodList = TableDataService.getInstance().getPeriodList()
        initDefaultPeriodTab()
        val currentPeriodIndex = periodList.indexOfFirst { it.id == currentPeriodID }
        if (currentPeriodIndex != -1) {
            this.currentPeriodIndex = currentPeriodIndex
        } else {
            this.currentPeriodIndex = 0
            currentPeriodID = 0
            if (periodList.isNotEmpty())
                currentPeriodID = periodList[this.currentPeriodIndex].id
        }
        // The rebuild is deferred: the next refresh() sees this flag in checkTabStatus and runs
        // refreshTab.
        isNeedPeriodTotalRefresh = true
    }

    protected open fun getQueueData(): Observable<Boolean> {
        // Set by the caller when the screen is opened after an order sync; defaults to false.
        val isSync = arguments?.getBoolean("is_sync_order") ?: false   //是否从同步进来的
        sendNovaCodeLogI(QueueMainFragment::class.java, "getQueueData", "get start")
        // The order fetch starts only after the local queue data is initialised, since flatMap
        // chains it after the first emission.
        return QueueDataService.getInstance().initQueueData()
                .subscribeOn(Schedulers.newThread())
                .flatMap { getQueueOrder(isSync) }
    }

    override fun onStart() {
        super.onStart()
        // Registered here and unregistered in onStop, so no event handler runs while the fragment
        // is stopped.
        EventBus.getDefault().register(this)
        refresh()
    }

    /**
     * TAB_TOTAL_REFRESH rebuilds tabs and pages; TAB_TEXT_REFRESH only recomputes counts and
     * redraws labels.
     */
    private fun refresh(){
        when (checkTabStatus()) {
            TAB_TEXT_REFRESH -> refreshTabText()
            TAB_TOTAL_REFRESH -> refreshTab()
            else -> {
            }
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MessageEventData) {
        if (!isFragmentAdded) {
            return
        }
        // Messages of any other type are ignored.
        if (event.messageInfo.type == CommonConstants.MESSAGE_YELLOW_TIP) {
            showMessage(event.messageInfo)
        } else if (event.messageInfo.type == CommonConstants.MESSAGE_DIALOG) {
            showMessagePop(event.messageInfo)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PingResult) {
        if (!isFragmentAdded) {
            return
        }
        // A loss of 80 or more shows the network tip as type 4, which other tips cannot replace;
        // below that the type 4 tip is hidden.
        if (event.formatLoss >= 80) {
            showTipMessage("当前网络情况异常糟糕，请检查网络情况，${getNetWorkTip()}", 4)
        } else {
            hideTipMessage(4)
        }
    }

    private fun getNetWorkTip(): String {
        // The wording depends on whether getShopId() is negative.
        if (getShopId() < 0) {
            return "可能会导致桌台信息、扫码查看进度功能无法使用。"
        } else {
            return "可能会导致扫码查看进度、美团点评在线取号、扫码取号等功能无法使用。"
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventMakeZero) {
        if (!isFragmentAdded) {
            return
        }
        onResetQueueEvent()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: String) {
        if (!isFragmentAdded) {
            return
        }
        when (event) {
            "get_shop_config_success" -> {
                // The desk listener is attached only for RMS login without client login; refresh()
                // follows because the new config may change showAllTab.
                if (HoraiAccountManager.getInstance().isRmsLogin && !ShopConfigManager.getInstance().isClientLogin) {
                    DeskDataService.instance.setOnDeskUpdate(this)
                }
                refresh()
            }
            "network_status_change" -> {
                refreshWifi()
                onNetworkStatusChanged()
            }
        }
    }

    /**
     * Shows or hides the type 4 no-network tip, then redraws tabs, since free-desk superscripts
     * appear only while the network is available.
     */
    private fun refreshWifi() {
        if (!isFragmentAdded) {
            return
        }
        if (AppContext.isNetworkAvailable()) {
            hideTipMessage(4)
        } else {
            showTipMessage("当前无网络连接，请检查网络设置，${getNetWorkTip()}", 4)
        }

        notifyTabTextChanged()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UpdateQueueEvent) {
        if (!isFragmentAdded) {
            return
        }
        val curTime = currentTimeMillis()
        // Events not from "updateQueueData" within refreshListGap ms of the last forced refresh
        // are dropped. Example: gap 3000, last refresh at 10000, such an event at 12000 is
        // dropped. Non-forced events pass this check but change nothing.
        if ("updateQueueData" != event.from && Math.abs(curTime - lastRefreshTime) < ParametersConfigManager.config.refreshListGap) {
            return
        }
        if (event.isForce) {
            lastRefreshTime = curTime
            refreshTabText()
        }
    }

    /**
     * First call creates the adapter and the page listener; later calls only hand the adapter the
     * current period and notify its fragments.
     */
    fun initView() {
        initData()
        initPeriodTabView()
        initTableHeaderView()
        if (adapter == null) {
            adapter = FragmentViewPageAdapter(childFragmentManager, tabHeaders, currentPeriodID)
            view!!.findViewById<ViewPager>(R.id.fragmentViewPager).adapter = adapter
            // Keeps the tab strip in step with paging: scrolling moves the indicator and a page
            // change selects the tab.
            view!!.findViewById<ViewPager>(R.id.fragmentViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    view!!.findViewById<SmartTabLayout>(R.id.tabHeader)?.apply {
                        setScrollPosition(position, positionOffset)
                    }
                }

                override fun onPageSelected(position: Int) {
                    // This guard, together with the tab listener's own check, keeps tab selection
                    // and page selection from calling each other again.
                    if (tabSelected == position) {
                        return
                    }
                    tabSelected = position
                    view!!.findViewById<SmartTabLayout>(R.id.tabHeader)?.apply {
                        selectTab(tabSelected)
                    }
                    checkoutTab()
                }
            })
        } else {
            adapter?.notifyDataSetChanged(currentPeriodID)
            adapter?.notifyFragments()
        }
    }

    var adapter: FragmentViewPageAdapter? = null

    private fun initTableHeaderView() {
        view!!.findViewById<SmartTabLayout>(R.id.tabHeader)?.apply {
            // Most tabs visible at once: 10 on big screens, 7 otherwise.
            maxTabCount = if (isBigScreen()) {
                10
            } else {
                7
            }
            removeAllTabs()
            // One tab per distinct header type, in header order; a later header with a type
            // already used gets no tab.
            val typeList = mutableListOf<Int>()
            tabHeaders.forEach {
                if (typeList.contains(it.type)) {
                    return@forEach
                }
                typeList.add(it.type)
                createTab(it)
            }
            val emptyView = activity?.findViewById<View>(R.id.emptyView)
            // When the activity has an emptyView the strip gets two thirds of the screen width,
            // e.g. 1920 px gives 1280 px; otherwise the full width.
            val tabWidth = if (emptyView != null) {
                (resources.displayMetrics.widthPixels) * 2 / 3
            } else {
                resources.displayMetrics.widthPixels
            }
            reMeasureTabWidth(tabWidth)
            selectTab(tabSelected)
            setOnTabSelectedListener(object : SmartTabLayout.OnTabSelectedListener {
                override fun onTabSelected(position: Int) {
                    val viewpager = view!!.findViewById<ViewPager>(R.id.fragmentViewPager)
                    // Ignores selections before the pager has an adapter or outside its page
                    // range.
                    if (viewpager?.adapter == null || position < 0 || position >= viewpager.adapter!!.count) {
                        return
                    }
                    // Only moves the pager when the tab differs; the page listener then updates
                    // tabSelected.
                    if (tabSelected != position) {
                        viewpager.setCurrentItem(position, true)
                    }
                }
            })
        }
    }

    /**
     * Runs after a page change: logs the selection, asks the sync manager to check its timing, and
     * shows the selected header's free-desk text as the type 5 tip or hides that tip.
     */
    protected open fun checkoutTab() {
        val data = HashMap<String, Any>()
        data["tabSelected"] = tabSelected
        LogClick(this@QueueMainFragment, "c_f8wgd9p5", "b_order_b_8jwwts2y_mc", data)

        SyncLooperManager.instance.checkSyncTime()
        if (!TextUtils.isEmpty(tabHeaders[tabSelected].subText)) {
            showTipMessage(tabHeaders[tabSelected].subText, 5)
        } else {
            hideTipMessage(5)
        }
    }

    /**
     * Overload with an empty click handler for tips that need no tap action.
     */
    private fun showTipMessage(msg: String, type: Int) {
        showTipMessage(msg, type) {

        }
    }

    protected fun showTipMessage(msg: String, type: Int, clickHandler: (() -> Unit)) {
        val topBarView = view!!.findViewById<TopBarView>(R.id.topBarView)
        // 网络异常提示优先，不被其他提示覆盖
        if (topBarView != null && topBarView.visibility == View.VISIBLE && topBarView.type == 4) {
            return
        }
        // Each call replaces the message and the click listener, so only the latest handler
        // responds to taps.
        topBarView?.setMessage(msg, type)
        topBarView?.setOnClickListener(object : TopBarView.OnClickListener {
            override fun onClose(view: View) {
                LogClick(this, pageName(), "order_b_igv66eu8")
            }

            override fun onMessageClick(view: View) {
                clickHandler.invoke()
            }
        })
        topBarView?.show()
    }

    /**
     * Hides the bar only when it shows the given type. When the network tip is hidden and the
     * selected header has free-desk text, that text is shown as type 5 so the bar is not left
     * empty.
     */
    protected fun hideTipMessage(type: Int) {
        val topBarView = view!!.findViewById<TopBarView>(R.id.topBarView)
        if (topBarView?.type == 4 && type == 4 && !TextUtils.isEmpty(tabHeaders[tabSelected].subText)) {
            topBarView?.hide()
            showTipMessage(tabHeaders[tabSelected].subText, 5)
        } else {
            if (topBarView?.type == type) {
                topBarView?.hide()
            }
        }
    }

    /**
     * 创建新的tab
     */
    private fun createTab(data: TabHeaderData) {
        // Nothing is added while the fragment has no activity.
        activity?.apply {

            val tabView = SuperscripTextView(this).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
                maxLines = 2
                ellipsize = TextUtils.TruncateAt.END
                text = data.text
                gravity = Gravity.CENTER
                // The superscript reads "空" plus the free-desk count and is empty when the count
                // is 0.
                setSuperscripText(if (data.freeDeskCount == 0) "" else "空${data.freeDeskCount}")
                resources?.apply {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimension(R.dimen.ts_tab))
                }
            }
            view!!.findViewById<SmartTabLayout>(R.id.tabHeader).apply {
                // Type 0 (the all tab) is pinned left and type -1 (history) pinned right, using
                // plain TabLayout.Tab objects; every other type goes through newTab/addTab.
                if (data.type == 0) {
                    val tab = TabLayout.Tab()
                    tab.customView = tabView
                    tab.tag = data
                    addLeftTab(tab)
                } else if (data.type == -1) {
                    val tab = TabLayout.Tab()
                    tab.customView = tabView
                    tab.tag = data
                    addRightTab(tab)
                } else {
                    val tab = newTab()
                    tab.customView = tabView
                    tab.tag = data
                    addTab(tab)
                }
            }
        }
    }

    /**
     * Full rebuild if showAllTab changed or a period reload is pending; otherwise the new table
     * types are compared with allTableType by size, by the count of VIP-capable types and by type
     * in order. Example: old [A, B with VIP], new [A, B without VIP] give 2+0 against 2+1, so a
     * full rebuild.
     */
    private fun checkTabStatus(): Int {
        val showAllTab = ShopConfigManager.getInstance().showAllTab
        if (isShowAllTab != showAllTab || isNeedPeriodTotalRefresh) {
            return TAB_TOTAL_REFRESH
        } else {
            val tableType = getTableType()
            // Counts types with supportHighPriority 1, each of which adds a VIP tab.
            val unknownTypes = tableType.count { 1 == it.supportHighPriority }
            val unknownOldTypes = allTableType.count { 1 == it.supportHighPriority }
            if (tableType.size + unknownTypes != allTableType.size + unknownOldTypes || tableType.size != allTableType.size) {
                return TAB_TOTAL_REFRESH
            } else {
                for (i in tableType.indices) {
                    if (tableType[i].type != allTableType[i].type) {
                        return TAB_TOTAL_REFRESH
                    }
                }
                // Same types in the same order: the tabs stay and only their labels change.
                return TAB_TEXT_REFRESH
            }
        }
    }

    /**
     * Index into tabHeaders and the ViewPager pages; reset to 0 on a full rebuild and on a period
     * change.
     */
    protected var tabSelected = 0

    /**
     * isShowAllTab is updated after initView so the next checkTabStatus compares against the value
     * this rebuild used.
     */
    private fun refreshTab() {
        tabSelected = 0
        isNeedPeriodTotalRefresh = false
        initView()
        isShowAllTab = ShopConfigManager.getInstance().showAllTab
    }

    /**
     * Recomputes types, queue lists and headers, then updates pages and labels without recreating
     * the tab strip.
     */
    protected fun refreshTabText() {
        initTableData()
        refreshFragmentData()
        notifyTabTextChanged()
    }

    /**
     * With periods present, only queue entries for the current period's table types are counted;
     * without periods every queued entry is.
     */
    protected open fun queryQueueInfo() {
        allQueueInfo = if (TableDataService.getInstance().getPeriodList().size > 0) {
            QueueDataService.getInstance().getAllInQueueListByTable(allTableType)
        } else {
            QueueDataService.getInstance().getAllInQueueList()
        }
    }

    /**
     * Header order: an optional "全部" tab (type 0, only for a real period when showAllTab is 1),
     * each table type followed by its VIP tab (type + 100000), and "历史订单" (type -1) last; mark is
     * the running index. Example: period 5, types A(2) and B(3, VIP), two normal A and one VIP B
     * queued give 全部(3), A(2), B(0), VIPB(1), 历史订单.
     */
    protected open fun initTableHeaderData() {
        tabHeaders.clear()
        sendNovaCodeLogI(QueueDataService::class.java, "processTabData", "allQueueInfo size:${allQueueInfo.size}")
        var index = 0
        if (currentPeriodID != DEFAULT_PERIOD_ID && ShopConfigManager.getInstance().showAllTab == 1) { //不是默认时段并且显示全部按钮
            tabHeaders.add(TabHeaderData(allQueueInfo.size, "全部$split(${allQueueInfo.size})", 0, 0))
            index = 1
        }
        allTableType.forEach {
            var freeDeskText = ""
            val freeDeskCount = DeskDataService.instance.tableFreeInfo.get(it.type)?.size
                    ?: 0  //获得全部可用的但是未启用的桌位配置

            if (freeDeskCount > 0) {
                val possibleDesks = StringBuilder()
                DeskDataService.instance.tableFreeInfo.get(it.type)
                        ?.forEach { possibleDesks.append(it.tableName).append("、") }
                // Swaps the trailing "、" for a space; the builder is not empty here because
                // freeDeskCount is above 0.
                possibleDesks.replace(possibleDesks.length - 1, possibleDesks.length, " ")
                freeDeskText = possibleDesks.toString() + "为空台，可叫号 " + freeDeskCount + " 桌"
            }
            // The normal tab counts only entries with highPriority 0; the VIP tab below counts
            // highPriority 1.
            val count = allQueueInfo.count { q ->
                q.tableType == it.type && q.highPriority == 0
            }
            tabHeaders.add(TabHeaderData(count, "${it.tableName}$split($count)", it.type, index, freeDeskText, freeDeskCount))
            index++
            if (1 == it.supportHighPriority) {
                val count = allQueueInfo.count { q ->
                    q.tableType == it.type && q.highPriority == 1
                }
                // The VIP tab shares the base type's free-desk text and count.
                tabHeaders.add(TabHeaderData(count, "VIP${it.tableName}$split($count)", it.type + 100000, index, freeDeskText, freeDeskCount))
                index++
            }
        }
        tabHeaders.add(TabHeaderData(0, "历史订单", -1, index))
    }

    /**
     * Builds a signature such as "0;2;3;100003;-1;": a new signature means the page set changed
     * and the whole adapter is notified, otherwise only the current page refreshes.
     */
    private fun refreshFragmentData() {
        val buffer = StringBuilder()
        tabHeaders.forEach {
            buffer.append(it.type).append(";")
        }
        if (tabHeaderListHashCode != buffer.toString().hashCode()) {
            adapter?.notifyDataSetChanged()
        } else {
            adapter?.notifyCurrentFragment()
        }
        tabHeaderListHashCode = buffer.toString().hashCode()
    }

    /**
     * Reloads periods, possibly prepending the default period, and picks the id at
     * currentPeriodIndex only when no period id is set yet.
     */
    private fun initData() {
        periodList = TableDataService.getInstance().getPeriodList()
        initDefaultPeriodTab()
        if (currentPeriodID == 0 && periodList.isNotEmpty() && periodList.size > currentPeriodIndex)
            currentPeriodID = periodList[currentPeriodIndex].id
        initTableData()
    }

    /**
     * allTableType must be set first, since queryQueueInfo and initTableHeaderData both read it.
     */
    private fun initTableData() {
        allTableType = getTableType()
        queryQueueInfo()
        initTableHeaderData()
    }

    /**
     * With no periods the period row and its divider are hidden and the table strip shows its own
     * indicator instead.
     */
    private fun initPeriodTabView() {
        view!!.findViewById<TabLayout>(R.id.timePeriodHeader)?.apply {
            if (periodList.isEmpty()) {
                setVisibility(View.GONE)
                view!!.findViewById<View>(R.id.tabBottomDividerLine).visibility = View.GONE
                view!!.findViewById<SmartTabLayout>(R.id.tabHeader).isIndicatorNeedShow = true
                return
            }
            setVisibility(View.VISIBLE)
            view!!.findViewById<View>(R.id.tabBottomDividerLine).visibility = View.VISIBLE
            view!!.findViewById<SmartTabLayout>(R.id.tabHeader).isIndicatorNeedShow = false
            removeAllTabs()
            // Listeners are cleared first so repeated rebuilds do not stack period listeners.
            clearOnTabSelectedListeners()
            periodList.forEach {
                val tab = newTab()
                //有名称和时间段，或者有名称，展示用
                tab.text = if (it.timeBegin.isNullOrBlank()) {
                    "${it.name}"
                } else {
                    if (it.timeEnd.isNullOrBlank()) {
                        "${it.name}"
                    } else {
                        it.name + split + "(${it.timeBegin}-${it.timeEnd})"
                    }
                }

                addTab(tab)
            }
            // A period change resets to the first table tab, recomputes data for the new period,
            // rebuilds the table strip, hands the new id to the adapter and returns the pager to
            // page 0.
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    tab?.apply {
                        currentPeriodIndex = position
                        currentPeriodID = periodList[currentPeriodIndex].id
                        tabSelected = 0
                        initTableData()
                        initTableHeaderView()
                        adapter?.notifyDataSetChanged(currentPeriodID)
                        adapter?.notifyFragments()
                        this@QueueMainFragment.view!!.findViewById<ViewPager>(R.id.fragmentViewPager).setCurrentItem(0)
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {}

                override fun onTabReselected(tab: TabLayout.Tab?) {}

            })
            // Restores the remembered period; selecting a tab other than the one already selected
            // runs the listener above and reloads that period's data.
            getTabAt(currentPeriodIndex)?.apply {
                select()
            }
            // Scrollable above 4 periods on big screens or above 3 on others, so labels are not
            // squeezed.
            tabMode = if ((isBigScreen() && periodList.size > 4) || (!isBigScreen() && periodList.size > 3)) {
                TabLayout.MODE_SCROLLABLE
            } else {
                TabLayout.MODE_FIXED
            }
        }
    }

    /**
     * Collects the table types of entries with available 0 and status 3 that are missing from the
     * available table list, one per type and sorted by type. If any exist, a synthetic "默认" period
     * with id -1 is prepended and its table list registered under -1. Nothing happens when there
     * are no periods.
     */
    private fun initDefaultPeriodTab() {
        if (periodList.isNotEmpty()) {
            val availableBusyTableList = arrayListOf<TableTypeInfo>()
            val availableTableList = TableDataService.getInstance().getAvailableTableList()
            QueueDataService.getInstance().getAllAvailableList().forEach { allAvailableInfo ->
                if (allAvailableInfo.available == 0 && allAvailableInfo.status == 3) {
                    if (availableTableList.none { it.type == allAvailableInfo.tableType }) {
                        if (availableBusyTableList.none { it.type == allAvailableInfo.tableType })
                            availableBusyTableList.add(TableTypeInfo(0, 0, allAvailableInfo.tableTypeName, allAvailableInfo.flag, allAvailableInfo.tableType))
                    }
                }
            }
            if (availableBusyTableList.isNotEmpty()) {
                if (availableBusyTableList.size > 1)
                    availableBusyTableList.sortBy { it.type }
                val defaultPeriod = TimePeriodInfo(-1, "默认")
                // Prepending and registering happen only when contains reports the default period
                // absent, so repeated calls do not add it twice.
                if (!periodList.contains(defaultPeriod)) {
                    periodList.add(0, defaultPeriod)
                    TableDataService.getInstance().getPeriodTableTypeMap().put(-1, availableBusyTableList)
                }
            }
        }
    }

    /**
     * Same free-desk text as initTableHeaderData, written only to the first header of each type,
     * which is the normal tab and not the VIP tab (type + 100000).
     */
    private fun updateDeskInfo() {
        allTableType.forEach { tableTypeInfo ->
            var freeDeskText = ""
            val freeDeskCount = DeskDataService.instance.tableFreeInfo.get(tableTypeInfo.type)?.size
                    ?: 0  //获得全部可用的但是未启用的桌位配置
            if (freeDeskCount > 0) {
                val possibleDesks = StringBuilder()
                DeskDataService.instance.tableFreeInfo.get(tableTypeInfo.type)?.forEach {
                    possibleDesks.append(it.tableName).append("、")
                }
                possibleDesks.replace(possibleDesks.length - 1, possibleDesks.length, " ")
                freeDeskText = possibleDesks.toString() + "为空台，可叫号 " + freeDeskCount + " 桌"
            }
            for (tabHeader in tabHeaders) {
                if (tabHeader.type == tableTypeInfo.type) {
                    tabHeader.subText = freeDeskText
                    tabHeader.freeDeskCount = freeDeskCount
                    break
                }
            }
        }
    }

    /**
     * Rebuilds the strip when the header count differs from the tab count, then updates each tab's
     * label by position; superscripts appear only while the network is available.
     */
    private fun notifyTabTextChanged() {
        val newSize = tabHeaders.size
        val tabHeader = view!!.findViewById<SmartTabLayout>(R.id.tabHeader)
        if (newSize != tabHeader.tabCount) {
            initTableHeaderView()
        }
        var index = 0
        tabHeaders.forEach {
            if (index < tabHeader.tabCount) {
                tabHeader.getTabAt(index)?.customView.let { tabView ->
                    (tabView as SuperscripTextView?)?.apply {
                        text = it.text
                        if (AppContext.isNetworkAvailable() && it.freeDeskCount > 0) {
                            setSuperscripText("空" + it.freeDeskCount)
                        } else {
                            setSuperscripText("")
                        }
                    }
                }
            }
            index++
        }
        // Also refreshes the selected header's free-desk tip; tabHeaders must hold an entry at
        // tabSelected.
        if (!TextUtils.isEmpty(tabHeaders[tabSelected].subText)) {
            showTipMessage(tabHeaders[tabSelected].subText, 5)
        } else {
            hideTipMessage(5)
        }
    }

    override fun initActionBar() {
    }

    /**
     * Pairs with onStart; the desk listener set on config load is also removed so desk callbacks
     * stop while stopped.
     */
    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
        DeskDataService.instance.removeDeskStatusUpdate(this)
    }

    /**
     * Asks listeners to reload data, re-evaluates the network tip and checks sync timing on each
     * resume.
     */
    override fun onResume() {
        super.onResume()
        EventBus.getDefault().post(AllDataEvent())
        refreshWifi()
        SyncLooperManager.instance.checkSyncTime()
    }


    /**
     * Cancels the initial load so its callbacks cannot reach a view that is being destroyed.
     */
    override fun onDestroyView() {
        queueDataSubscription?.unsubscribe()
        queueDataSubscription = null
        dismissProgressDialog()
        super.onDestroyView()
    }

    /**
     * Stops the service started after the first successful load and drops the table listener
     * registered in initQueueFragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        AppLifeManager.getInstance().shutdownService()
        TableDataService.getInstance().unRegisterListener(this.javaClass)
    }

    /**
     * Called after the network tip is refreshed on a network status change.
     */
    protected open fun onNetworkStatusChanged() {
    }

    /**
     * Table types for the current period, the list every header and queue query is built from;
     * subclasses may override it.
     */
    protected open fun getTableType(): List<TableTypeInfo> {
        return TableDataService.getInstance().getTableListByPeriod(currentPeriodID, 1)
    }

    /**
     * type identifies the tab (0 all, -1 history, a table type, or table type + 100000 for VIP);
     * mark is its position; subText is the free-desk text shown as the type 5 tip.
     */
    data class TabHeaderData(var count: Int, var text: String,
                             val type: Int, val mark: Int, var subText: String = "", var freeDeskCount: Int = 0,
                             var waitCount: Int = 0)

    override fun onBindInfoUpdate() {

    }

    override fun onTableUpdate() {
    }

    companion object {
        const val TAG = "QueueMainFragment"
        /**
         * Id of the synthetic default period; for it the "全部" tab is left out.
         */
        const val DEFAULT_PERIOD_ID = -1
        /**
         * Return values of checkTabStatus, consumed by refresh().
         */
        private const val TAB_TOTAL_REFRESH = 1
        private const val TAB_TEXT_REFRESH = 2
    }

    /**
     * Page name passed to the click logs, which differs on big screens.
     */
    fun pageName(): String {
        return if (isBigScreen()) {
            "horai_queue_hd"
        } else {
            "horai_queue"
        }
    }
}
