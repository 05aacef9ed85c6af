/*
 * Shows the list of waiting queue entries in a RecyclerView and runs the call, seat, skip, info
 * and stop-call actions on them. Fragment arguments choose a table type, a priority and a period.
 * queryQueueData loads the matching entries, and processQueueData turns them into the flat
 * queueData rows that the QueueAdapter draws. Row clicks go through showCheckDialog's confirmation
 * steps before the QueueServiceManager call runs, which is deferred through IdleHandler.
 * notifyQueue rebuilds everything and is reached from onResume, visibility changes and the info
 * dialog's dismissal.
 */
package com.dianping.horai.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dianping.horai.adapter.QueueAdapter
import com.dianping.horai.base.dataservice.TableDataService
import com.dianping.horai.base.manager.PromotionManager
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.model.PromotionInfo
import com.dianping.horai.base.model.QueueInfo
import com.dianping.horai.base.model.QueueMutilInfo
import com.dianping.horai.base.model.TableTypeInfo
import com.dianping.horai.base.printer.HoraiPrinterException
import com.dianping.horai.base.printer.IHoraiPrintCallback
import com.dianping.horai.base.utils.DateUtils
import com.dianping.horai.base.utils.IdleHandler
import com.dianping.horai.base.utils.LogClick
import com.dianping.horai.base.utils.currentTimeMillis
import com.dianping.horai.base.utils.isBigScreen
import com.dianping.horai.base.utils.myGson
import com.dianping.horai.base.utils.queryTableTypeInfo
import com.dianping.horai.base.utils.sendNovaCodeLogI
import com.dianping.horai.base.view.CommonDialog
import com.dianping.horai.base.view.HoraiToastUtil
import com.dianping.horai.common.R
import com.dianping.horai.common.callPromotionPrint
import com.dianping.horai.localservice.QueueDataService
import com.dianping.horai.localservice.QueueServiceManager
import com.dianping.horai.localservice.utils.stopCallNumberUtil
import com.dianping.horai.nextmodule.connect.ConnectPosManager
import com.dianping.horai.nextmodule.fragment.ConnectNextDialogFragment
import com.dianping.horai.nextmodule.fragment.TableInfoDialogFragment

open class QueueFragment : HoraiBaseQueueFragment() {
    val TAG = "QueueFragment"

    /**
     * Starts true, so a fragment that never gets setUserVisibleHint still refreshes in onResume.
     */
    private var isVisibleToUser = true

    /**
     * Section markers stored as each row's subIndex: 0 for the header and rows of the all tab or a
     * single-type tab, 1 for the first entry of each table type, 2 for the remaining entries.
     */
    val SUB_INDEX_0 = 0
    val SUB_INDEX_1 = 1
    val SUB_INDEX_2 = 2

    /**
     * Holds the subIndex of the last clicked row; showCheckDialog reads it to decide whether the
     * earlier-numbers warning can be skipped.
     */
    private var _index = 0

    var index: Int
        get() = _index
        set(value) {
            _index = value
        }
    /**
     * 0 means the all tab; any other value is a table type passed to QueueDataService.query.
     */
    private var _tableTypeSelected = 0

    var tableTypeSelected: Int
        get() = _tableTypeSelected
        set(value) {
            _tableTypeSelected = value
        }
    /**
     * Only used when tableTypeSelected is 0; a nonzero period limits the all tab to tables of that
     * period.
     */
    private var _tablePeriod = 0

    var tablePeriod: Int
        get() = _tablePeriod
        set(value) {
            _tablePeriod = value
        }
    /**
     * Decoded from the select_tab argument together with tableTypeSelected, and passed to
     * QueueDataService.query for single-type tabs.
     */
    private var isHighPriority = 0
    fun setHighPriority(high: Int) {
        isHighPriority = high
    }

    fun isHighPriority(): Int {
        return isHighPriority
    }

    lateinit var adapter: QueueAdapter
    /**
     * Rows handed to QueueAdapter by reference, so it is cleared and refilled in place rather than
     * replaced.
     */
    val queueData =
        ArrayList<QueueMutilInfo>()
    /**
     * Latest query result in service order; processQueueData may write sortNum back into these
     * objects.
     */
    var allQueueInfo: List<QueueInfo> = ArrayList<QueueInfo>()
    private var promotionList: List<PromotionInfo>? = null


    override fun onBaseCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return LayoutInflater.from(context).inflate(R.layout.fragment_queue, container, false)
    }

    override fun onBaseViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onBaseViewCreated(view, savedInstanceState)
        // select_tab packs two values: the part below 100000 is the table type and the quotient is
        // the priority, so 200003 gives tableTypeSelected 3 and isHighPriority 2.
        tableTypeSelected = (arguments?.getInt("select_tab", 0) ?: 0) % 100000
        isHighPriority = (arguments?.getInt("select_tab", 0) ?: 0) / 100000
        tablePeriod = arguments?.getInt("select_period", 0) ?: 0
        // Must run after the arguments are read, because initView creates the adapter that every
        // later refresh depends on.
        initView()
    }

    val pageId: String
        get() = if (isBigScreen()) "horai_queue_hd" else "horai_queue"

    override fun initActionBar() {

    }

    /**
     * Refreshes promotions first so the adapter has its promotion condition before the rows are
     * rebuilt and redrawn.
     */
    override fun notifyQueue() {
        // setUserVisibleHint can call onResume before onBaseViewCreated has built the adapter;
        // this guard makes such early refreshes no-ops.
        if (!::adapter.isInitialized) {
            return
        }
        getPromotionInfo()
        processQueueData()
        sendNovaCodeLogI(
            QueueFragment::class.java,
            "processQueueData",
            "size:${allQueueInfo.size}"
        )
        adapter.notifyDataSetChanged()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        if (isVisibleToUser) {
            // Reuses onResume so that a pager tab becoming visible reloads its data.
            onResume()
        }
    }

    protected fun refreshAdapter() {
        // Hidden tabs skip the rebuild; they reload when they become visible through
        // setUserVisibleHint.
        if (!isVisibleToUser) {
            return
        }
        notifyQueue()
    }

    override fun onResume() {
        super.onResume()
        refreshAdapter()
    }

    protected open fun queryQueueData() {
        // Three cases: all tab without a period returns every waiting entry, all tab with a period
        // returns entries for that period's tables, and a type tab queries by type and priority.
        allQueueInfo = if (tableTypeSelected == 0) {
            if (tablePeriod == 0) {
                QueueDataService.getInstance().allInQueueList
            } else {
                val tables = TableDataService.getInstance().getTableListByPeriod(tablePeriod, 1)
                QueueDataService.getInstance().getAllInQueueListByTable(tables)
            }
        } else {
            QueueDataService.getInstance().query(tableTypeSelected, isHighPriority)
        }
    }

    protected open fun queryTableType(): List<TableTypeInfo> {
        return TableDataService.getInstance().getTableListByPeriod(tablePeriod, 1)
    }


    /**
     * queueData: 组装QueueMutilInfo数据 供adapter绘制
     */
    fun processQueueData() {
        // Refreshes allQueueInfo before the rows are rebuilt, so every call sees the current
        // service data.
        queryQueueData()

        //开头sortNum未设置的记录用num补上
        for (i in allQueueInfo) {
            // Only the leading run of entries with sortNum zero or below is filled and saved; the
            // loop stops at the first entry that already has a positive sortNum.
            if (i.sortNum <= 0) {
                i.sortNum = i.num
                QueueDataService.getInstance().updateQueueInfo(i, i.updateTime)
            } else {
                break
            }
        }

        queueData.clear()
        // Tells the adapter the list is empty before the rebuild, so an empty result leaves an
        // empty list drawn rather than stale rows.
        adapter.notifyDataSetChanged()


        var list: MutableList<QueueInfo> = ArrayList<QueueInfo>()
        list.addAll(allQueueInfo)
        if (allQueueInfo.size <= 0) {
            return
        }
        if (tableTypeSelected == 0) {
            // 全部tab
            queueData.add(QueueMutilInfo(0, "即将叫号顾客", SUB_INDEX_0))

            var mutilInfo = ArrayList<QueueMutilInfo>()
            val tableTypes = ArrayList<Int>()
            for (i in allQueueInfo) {
                if (!tableTypes.contains(i.tableType)) {
                    mutilInfo.add(QueueMutilInfo(1, i, SUB_INDEX_1))
                    // Removes the entry from the copy, so list keeps only entries that are not
                    // first of their type.
                    list.remove(i)
                    tableTypes.add(i.tableType)
                }
            }

            if (mutilInfo.size > 0) {
                if (mutilInfo.size > 1) {
                    mutilInfo.sortBy { it.queueInfo.tableType }
                }
            }
            queueData.addAll(mutilInfo)

            if (list.size > 0) {
                // subIndex of this header is the row count before it minus one; with one header
                // and two type rows that is 2.
                queueData.add(QueueMutilInfo(0, "其他排队顾客", queueData.size - 1))
                for (i in list) {
                    queueData.add(QueueMutilInfo(1, i, SUB_INDEX_2))
                }
            }
        } else {
            // 单个桌型tab
            for (i in allQueueInfo) {
                // A single-type tab has no headers; every entry becomes a row with subIndex 0.
                queueData.add(QueueMutilInfo(1, i, SUB_INDEX_0))
            }
        }
    }

    /**
     * Asks for confirmation before a call (operateCode 4), seat (5) or skip (6) and reports the
     * outcome through handler. If the entry's table type has a time period and the entry was added
     * today but checkTimeBegin(timeBegin) fails, the time warning comes first and only its confirm
     * leads on to the earlier-numbers check.
     */
    fun showCheckDialog(position: Int, data: QueueInfo, operateCode: Int, handler: (Boolean) -> Unit) {
        fun checkFirst() {
            //前面仍有未处理号码时弹框确认
            if ((index != SUB_INDEX_2 && (tableTypeSelected <= 0 || position <= 1))
                || !needShowDialog(data, operateCode == 4)
            ) {
                // handler(true) means the caller goes ahead; handler(false) cancels.
                handler(true)
            } else {
                val dialog = CommonDialog(context!!)
                dialog.setTitle("提示")
                dialog.setContent("当前排号前仍有其他号码未处理，请核对该操作。")
                dialog.setConfirmButton("取消") {
                    handler(false)
                    dialog.dismiss()
                }
                dialog.setCancelButton("确认") {
                    handler(true)
                    dialog.dismiss()
                }
                dialog.show()
            }
        }

        fun checkSecond() {
            val dialog = CommonDialog(context!!)
            dialog.setTitle("提示")
            var operation = when (operateCode) {
                4 -> "叫号"
                5 -> "就餐"
                6 -> "过号"
                else -> "操作"
            }
            dialog.setContent("该桌型未到规定就餐时间，是否确认${operation}。")
            dialog.setConfirmButton("取消") {
                handler(false)
                dialog.dismiss()
            }
            dialog.setCancelButton("确认") {
                // Confirming the time warning does not finish the action; it still passes through
                // the earlier-numbers check.
                checkFirst()
                dialog.dismiss()
            }
            dialog.show()
        }

        // Without a time period for the table type, only the earlier-numbers check runs.
        val timePeriodInfo = TableDataService.getInstance().getTimePeriodInfoByType(data.tableType)
        if (null != timePeriodInfo) {
            var addTime = data.addTime
            var timeBegin = timePeriodInfo.timeBegin
            if (DateUtils.checkSameDate(addTime)) {
                if (!DateUtils.checkTimeBegin(timeBegin)) {
                    checkSecond()
                    return
                }
            }
        }
        checkFirst()
    }

    private fun initView() {
        // view is non-null here because this runs from onBaseViewCreated.
        val queueList = view!!.findViewById<RecyclerView>(R.id.queueList)
        queueList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        queueList.setHasFixedSize(true)
        queueList.setItemViewCacheSize(10)
        queueList.setNestedScrollingEnabled(false)
        // The adapter keeps the queueData reference, so later in-place changes to the list show up
        // on notifyDataSetChanged.
        adapter = QueueAdapter(queueData)
        adapter.setItemClickListener(object : QueueAdapter.OnItemClickListener {
            override fun onClick(action: String, position: Int, info: QueueMutilInfo, v: View) {
                // Stored before the type check, so showCheckDialog reads the section of the row
                // just clicked.
                index = info.subIndex
                // Rows whose queueInfo is not a QueueInfo get no action.
                if (info.queueInfo !is QueueInfo) {
                    return
                }

                var queueInfo = info.queueInfo
                // Sets status 5 on the in-memory entry and rebuilds the rows right away, then
                // leaves the repast service call and print to IdleHandler.
                fun repastOperate() {
                    queueInfo.status = 5
                    processQueueData()
                    IdleHandler.handle(Runnable {
                        repast(queueInfo)
                    })
                }

                fun repastOperate2() {
                    // With master-POS mode on, seating needs a table chosen through the POS
                    // connection; without the mode, it seats at once.
                    if (ShopConfigManager.getInstance().isConnectMasterPos) {
                        // When no POS connection exists, the user picks either seating without a
                        // table or opening the connect dialog; connecting does not seat the entry.
                        if (!ConnectPosManager.getInstance().isConnect) {
                            val dialog = CommonDialog(v.context)
                            dialog.setTitle("提示")
                            dialog.setContent("当前设备未与主收银台连接，您暂时无法选择桌台，仅支持直接就餐")
                            dialog.setConfirmButton("直接就餐") {
                                repastOperate()
                                dialog.dismiss()
                            }
                            dialog.setCancelButton("马上连接") {
                                dialog.dismiss()
                                val dialog = ConnectNextDialogFragment()
                                dialog.setAutoConnect(false)
                                dialog.show(fragmentManager)
                            }
                            dialog.show()
                        } else {
                            val dialog = TableInfoDialogFragment()
                            var count = queueInfo.peopleCount
                            // A peopleCount of 0 falls back to the table type's maxPeople, or to 0
                            // when no table is found.
                            if (count == 0) {
                                count =
                                    TableDataService.getInstance().getTableByType(queueInfo.tableType)?.maxPeople
                                        ?: 0
                            }
                            dialog.setMealCount(count, queueInfo.tableType)
                            dialog.setOnTableInfoCallback(object :
                                TableInfoDialogFragment.OnTableInfoCallback {
                                override fun onOpenSuccess(mealOrderId: String, mealTableName: String) {
                                    queueInfo.mealOrderId = mealOrderId
                                    queueInfo.mealTableName = mealTableName
                                    //开台成功之后再就餐
                                    repastOperate()
                                }
                            })
                            dialog.show(activity?.supportFragmentManager)
                        }
                    } else {
                        repastOperate()
                    }
                }

                val params = HashMap<String, Any>()
                // Each click log below carries the entry's orderViewId.
                params["orderviewid"] = queueInfo.orderViewId
                when (action) {
                    "callnum" -> {
                        LogClick(
                            this,
                            "c_f8wgd9p5",
                            "b_order_b_cke86the_mc",
                            params
                        )
                        showCheckDialog(position, queueInfo, 4) {
                            if (it) {
                                // callTimes is raised on the in-memory entry before the deferred
                                // service call; needShowDialog treats entries with callTimes above
                                // 0 as already called.
                                queueInfo.callTimes++
                                IdleHandler.handle(Runnable {
                                    callNumber(queueInfo)
                                })
                            }
                        }

                    }
                    "repast" -> {
                        LogClick(
                            this,
                            "c_f8wgd9p5",
                            "b_order_b_uxnhurtq_mc",
                            params
                        )
                        showCheckDialog(position, queueInfo, 5) {
                            if (it)
                                repastOperate2()
                        }

                    }
                    "skipnum" -> {
                        LogClick(
                            this,
                            "c_f8wgd9p5",
                            "b_order_b_h8a9661z_mc",
                            params
                        )
                        showCheckDialog(position, queueInfo, 6) {
                            if (it) {
                                // As with seating, status 6 is set and the rows are rebuilt before
                                // skipNumber runs when idle.
                                queueInfo.status = 6
                                processQueueData()
                                IdleHandler.handle(Runnable { skipNumber(queueInfo) })
                            }
                        }
                    }
                    "tableinfo" -> {
                        LogClick(
                            this,
                            "c_f8wgd9p5",
                            "b_order_b_z8h4zmlo_mc",
                            params
                        )
                        showInfoDialog(queueInfo)
                    }
                    "stopCallNum" -> {
                        LogClick(this, "c_f8wgd9p5", "b_order_b_ctrom9ob_mc", params)
                        // Stop-call goes straight to stopCallNumberUtil without a confirmation
                        // dialog.
                        queueInfo.let { stopCallNumberUtil(it) }
                    }
                }
            }
        })
        queueList.adapter = adapter
    }


    fun isFirstNumberInQueue(data: QueueInfo): Boolean {
        // Checks only for sortNum equal to 1; position in queueData plays no part.
        return data.sortNum == 1
    }

    /**
     * 根据shop_config的设置及前面号码的叫号情况判断是否需要弹框确认
     */
    fun needShowDialog(data: QueueInfo, isCallNumber: Boolean): Boolean {
        // Returns false when invokeTime is nonzero or the shop setting is off. For calls, walks
        // queueData in display order over entries of the same table type: reaching the entry
        // itself first returns false, and reaching an uncalled entry first returns true. Seat and
        // skip, and calls whose entry is not found, return true.
        if (data.invokeTime != 0L) {
            return false
        }
        if (!ShopConfigManager.getInstance().isNeedShowDialogInQueue) {
            return false
        }
        if (isCallNumber) {
            val tableType = data.tableType
            for (item in queueData) {
                if (item.queueInfo != null && item.queueInfo.tableType == tableType) {
                    if (TextUtils.equals(item.queueInfo.orderViewId, data.orderViewId)) {
                        //自己
                        return false
                    }
                    // Already-called entries ahead do not count as unhandled, so the walk goes on
                    // past them.
                    if (item.queueInfo.callTimes > 0) {
                        //已被叫号了
                        continue
                    }
                    //比我前面还有人未叫号，需要提示
                    return true
                }
            }
        }
        return true
    }

    protected open fun callNumber(data: QueueInfo) {
        QueueServiceManager.getInstance().callQueue(data)
    }

    protected open fun skipNumber(data: QueueInfo) {
        QueueServiceManager.getInstance().skipQueue(data)
    }

    /**
     * 就餐并打印优惠信息
     */
    protected open fun repast(data: QueueInfo) {
        QueueServiceManager.getInstance().repastQueue(data)
        showProgressDialog("请稍候...")
        callPromotionPrint(this, data, printCallback)
    }

    protected open fun showInfoDialog(data: QueueInfo) {
        // Packs the entry as JSON, its wait count, the promotions for its wait time and the table
        // type's people limits into the dialog arguments.
        val dialog = QueueInfoFragmentDialog()
        val b = Bundle()
        if (id < 0) return
        b.putString("queue_info", myGson().toJson(data))
        b.putInt("queue_waitnumm", QueueDataService.getInstance().getWaitNum(data))
        if (data.callTime == 0L) {
            // Wait time in whole minutes; an uncalled entry measures up to now, a called one up to
            // callTime. Example: added at 10:00 and called at 10:25 gives 1,500,000 ms, which is
            // 25 minutes.
            val waitTime = (currentTimeMillis() - data.addTime) / 1000 / 60

            b.putStringArrayList(
                "promotion",
                PromotionManager.getInstance()
                    .getPromotion(
                        data.addTime,
                        waitTime.toInt(),
                        true
                    ).first as ArrayList<String>?
            )

        } else {
            val waitTime = (data.callTime - data.addTime) / 1000 / 60
            b.putStringArrayList(
                "promotion",
                PromotionManager.getInstance()
                    .getPromotion(
                        data.addTime,
                        waitTime.toInt(),
                        true,
                        true
                    ).first as ArrayList<String>?
            )

        }

        dialog.listener = object : QueueInfoFragmentDialog.OnDismissListener {
            override fun onDismiss() {
                // Closing the dialog rebuilds the rows so that edits or cancellations made in it
                // show up.
                refreshAdapter()
            }

            override fun onConfirm(queueInfo: QueueInfo) {
                updateByDialog(queueInfo)
            }

            override fun onCancel(queueInfo: QueueInfo) {
                // Cancelling from the info dialog sets the entry's status to 8; the dialog's ignore
                // flag goes to the in-memory entry, which changeQueueStatus changes.
                QueueDataService.getInstance().queryQueueInfo(queueInfo.orderViewId)?.ignoreQueue = queueInfo.ignoreQueue
                QueueDataService.getInstance().changeQueueStatus(queueInfo, 8)
            }

        }
        // A missing table type leaves both people limits at 0.
        b.putInt("table_max_people", getTableTypeInfo(data.tableType)?.maxPeople ?: 0)
        b.putInt("table_min_people", getTableTypeInfo(data.tableType)?.minPeople ?: 0)
        dialog.setArguments(b)
        // The dialog is shown only while the fragment is attached, since it needs fragmentManager.
        if (isAdded) {
            dialog.show(fragmentManager, "queueInfoDialog")
        }
    }

    protected open fun updateByDialog(queueInfo: QueueInfo) {
        QueueDataService.getInstance().updateQueueInfo(queueInfo)
    }

    companion object {
        /**
         * tabType should use the same packing that onBaseViewCreated decodes: table type plus
         * priority times 100000.
         */
        fun newInstance(tabType: Int, tablePeriod: Int): QueueFragment {
            val f = QueueFragment()
            val b = Bundle()
            b.putInt("select_tab", tabType)
            b.putInt("select_period", tablePeriod)
            f.arguments = b
            return f
        }
    }

    protected open fun getTableTypeInfo(type: Int): TableTypeInfo? {
        return queryTableTypeInfo(type)
    }


    protected fun getPromotionList(): List<PromotionInfo>? {
        return promotionList
    }

    protected fun setPromotionList(promotionList: List<PromotionInfo>?) {
        this.promotionList = promotionList
    }

    protected open fun filterPromotion() {
        promotionList = PromotionManager.getInstance().getValidPromotionInfos()
    }

    private fun getPromotionInfo() {
        filterPromotion()
        // Int.MAX_VALUE stays when the promotion list is null or empty; conditions 30 and 15 give
        // 15.
        var min =  Int.MAX_VALUE
        promotionList?.let { promotionList ->
            for (p in promotionList) {
                min = min.coerceAtMost(p.condition)
            }
        }
        adapter.setPromotionCondition(min)
    }

    override fun onDestroyView() {
        // The listener is cleared before the view is torn down, so the adapter no longer holds
        // this fragment's click handler.
        adapter.listener = null
        super.onDestroyView()
    }

    val printCallback: IHoraiPrintCallback = object : IHoraiPrintCallback {
        override fun onPrintSuccess(time: Long) {
            this@QueueFragment.dismissProgressDialog()
            // A success toast appears only when the reported time is positive; the progress dialog
            // is dismissed in either case.
            if (time > 0) {
                HoraiToastUtil.showShort(
                    activity,
                    "打印成功"
                )
            }
        }

        override fun onPrintFail(time: Long, e: HoraiPrinterException) {
            this@QueueFragment.dismissProgressDialog()
            HoraiToastUtil.showShort(
                activity,
                "打印失败"
            )
        }

        override fun onPrePrint(time: Long) {
        }

        override fun onPrintFinished(time: Long) {
        }

        override fun onPrintLog(time: Long, log: String) {
        }

    }
}
