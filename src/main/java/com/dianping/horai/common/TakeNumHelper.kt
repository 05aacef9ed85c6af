/*
 * Turns a party size, an optional phone number and an optional remark into a new queue number,
 * then prints a ticket when a printer is connected. takeNum finds the matching table types,
 * showing a picker when several match, and may ask for a remark. generateQueueNum then either
 * creates the queue locally through QueueServiceManager or, when logged in as a client, sends a
 * request through PosClientConnectManager. While a request or print is pending, currentOrderViewId
 * and isPrinting are set, and a shared 10-second timeout runnable reports failure only if one of
 * them is still set. confirmQueueInfo and notifyQueueFail both cancel that timeout, and results
 * reach the host through Callback.
 */
package com.dianping.horai.common

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.dianping.horai.base.HoraiInitApp
import com.dianping.horai.base.dataservice.TableDataService
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.model.PrintInfo
import com.dianping.horai.base.model.QueueInfo
import com.dianping.horai.base.model.QueueTableInfo
import com.dianping.horai.base.model.TableTypeInfo
import com.dianping.horai.base.printer.HoraiPrinterException
import com.dianping.horai.base.printer.IHoraiPrintCallback
import com.dianping.horai.base.utils.IdleHandler
import com.dianping.horai.base.utils.app
import com.dianping.horai.base.utils.currentTimeMillis
import com.dianping.horai.base.utils.getAppId
import com.dianping.horai.base.utils.getChannel
import com.dianping.horai.base.utils.numberFormat
import com.dianping.horai.utils.numberFormat
import com.dianping.horai.base.utils.sendNovaCodeLog
import com.dianping.horai.base.utils.sendNovaCodeLogI
import com.dianping.horai.base.utils.sLogNormal
import com.dianping.horai.base.utils.sLogSmell
import com.dianping.horai.base.utils.LogClick
import com.dianping.horai.base.view.CommonDialog
import com.dianping.horai.localservice.QueueDataService
import com.dianping.horai.localservice.QueueServiceManager
import com.dianping.horai.localservice.utils.OnCreateQueueListener
import com.dianping.horai.localservice.utils.generateIdString
import com.dianping.horai.provider.PosClientConnectManager
import com.dianping.horai.view.SelectOrderRemarkDialog
import com.dianping.horai.view.SelectTableTypeDialog
import com.dianping.horai.view.TakeNumView
import com.dianping.monitor.impl.MetricMonitorService
import com.dianping.znct.holy.printer.core.PrinterManager
import com.sankuai.meituan.android.ui.widget.SnackbarBuilder
import java.util.ArrayList
import java.util.HashMap

/**
 * view hosts the snackbars and the posted timeout. context builds the dialogs and, unless
 * activityContext is set, is cast to FragmentActivity when printing.
 */
class TakeNumHelper(val context: Context, val view: View) {
    internal val TAG = "TakeNumView"
    /**
     * onTakeNumSuccess fires on print success or when no printer is connected; onTakeNumFailed
     * fires only from the timeout runnable.
     */
    var callback: Callback? = null

    /**
     * Non-empty while a number request is outstanding; the timeout runnable treats a non-empty
     * value as an unfinished request.
     */
    var currentOrderViewId: String = ""
    /**
     * Set only when a print starts in confirmQueueInfo, and cleared by either print result or by
     * the timeout.
     */
    private var isPrinting = false
    var runnable: Runnable? = null
    /**
     * Set when confirmQueueInfo runs, and read by the one-second throttle in generateQueueNum on
     * the local path.
     */
    private var lastPrintTime = 0L
    /**
     * Preferred over context as the FragmentActivity passed to printOrder, including for reprints.
     */
    var activityContext : Context? = null
    /**
     * Refilled on every takeNum(peopleNum, ...) call; the picker's submit listener reads it at
     * submit time.
     */
    private var matchTable = ArrayList<TableTypeInfo>()
    /**
     * Built once on the first multi-match call and reused afterwards with updateData.
     */
    private var selectTableDialog: SelectTableTypeDialog? = null

    fun takeNum(peopleNum: Int?, phoneNum: String?) {
        // -2 means no period filter, the same as passing null.
        takeNum(peopleNum, phoneNum, -2)
    }

    fun takeNum(peopleNum: Int?, phoneNum: String?, periodID: Int?) {
        if (peopleNum == null){
            return
        }
        // A periodID other than null or -2 keeps only the table types of that period, so the match
        // count below can drop to zero.
        var data = if (periodID != null && periodID != -2) {
            TableDataService.getInstance().getMatchTableList(peopleNum).filter { it.periodId == periodID }
        } else {
            TableDataService.getInstance().getMatchTableList(peopleNum)
        }
        data = data ?: return
        matchTable.clear()
        matchTable.addAll(data)
        // No match shows a toast; a single match takes a number at once; several matches let the
        // user pick.
        when(matchTable.size){
            0 -> shortToast("未匹配到桌型，请重新选择就餐人数")
            1 -> takeNum(matchTable[0], peopleNum, phoneNum)
            else -> {
                val list = ArrayList<QueueTableInfo>()
                for (info in matchTable) {
                    // The display name puts periodName before tableName when a period name exists,
                    // so period "A" and table "B" show as "AB"; otherwise only tableName is shown.
                    // The wait count is looked up per table type.
                    val info = QueueTableInfo(
                        if (TextUtils.isEmpty(info.periodName)) info.tableName else "${info.periodName}${info.tableName}",
                        info.type,
                        info.minPeople,
                        info.maxPeople,
                        QueueDataService.getInstance().getWaitNum(info.type),
                        peopleNum,
                        phoneNum ?: ""
                    )
                    list.add(info)
                }
                // The listener is attached only once, but it reads the matchTable field, so a
                // reused dialog still resolves against the latest matches.
                if (selectTableDialog == null) {
                    selectTableDialog = SelectTableTypeDialog(context, list)
                    selectTableDialog?.setOperateButton(object :
                        SelectTableTypeDialog.OnOperateListener {
                        override fun onSubmit(data: QueueTableInfo) {
                            for (info in matchTable) {
                                // The picked row is mapped back by table type, and the first entry
                                // with that type wins.
                                if (info.type == data.tableType) {
                                    val map = HashMap<String, Any>()
                                    map["type"] = info.type
                                    takeNum(
                                        info,
                                        data.peopleCount,
                                        data.phoneNo
                                    )
                                    break
                                }
                            }

                        }
                    })
                } else {
                    selectTableDialog?.updateData(list)
                }

                // Exceptions from show() are swallowed, so a failed show leaves no picker and no
                // error.
                try {
                    selectTableDialog?.show()
                } catch (e: Exception) {
                }
            }
        }
    }

    fun takeNum(data: TableTypeInfo) {
        takeNum(data, 0, "")
    }

    fun takeNum(data: TableTypeInfo, peopleCount: Int, phone: String?) {
        // The work is handed to IdleHandler, so the remark dialog or queue creation runs later
        // rather than inside this call.
        IdleHandler.handle(Runnable {
            val shopConfig = ShopConfigManager.getInstance()
            // The remark dialog appears only when the shop has configured remarks; otherwise the
            // number is created with an empty remark.
            if (shopConfig.getRemarkList().size > 0){
                selectRemark(data,peopleCount,phone)
            }else{
                generateQueueNum(data, peopleCount, phone)
            }
        })
    }

    private fun selectRemark(data: TableTypeInfo, peopleCount: Int, phone: String?){
        val remarkDialog = SelectOrderRemarkDialog(context)
        remarkDialog.setOpearteButton(object : SelectOrderRemarkDialog.OnOperateListener{
            override fun onSubmit(content: String) {
                // An empty choice or the "no remark needed" option both fall through to the call
                // without a remark.
                if (!TextUtils.isEmpty(content) && "无需备注" !=  content){
                    generateQueueNum(data,peopleCount,phone,content)
                }else{
                    generateQueueNum(data,peopleCount,phone)
                }
            }

            // Cancelling the remark dialog still creates the number, just without a remark.
            override fun onCancel() {
                generateQueueNum(data,peopleCount,phone)
            }

        })
        remarkDialog.show()
    }

    private fun generateQueueNum(data: TableTypeInfo, peopleCount: Int, phone: String?){
        generateQueueNum(data, peopleCount, phone, "")
    }

    private fun generateQueueNum(data: TableTypeInfo, peopleCount: Int, phone: String?, remark: String?) {
        Log.d(TAG,"start")
        val shopConfig = ShopConfigManager.getInstance()
        // A client login skips the throttle below and sends the request to the connected POS.
        if (shopConfig.isClientLogin) {
            generateNewForClient(data.type, peopleCount, phone, remark)
        } else {
            // Example: lastPrintTime 10_000 and now 10_600 gives 600 < 1000, so the request is
            // rejected. A second later it passes.
            if (currentTimeMillis() - lastPrintTime < 1000) {
                shortToast("操作太快了，休息一下吧")
                return
            }
            QueueServiceManager.getInstance().createQueue(data, peopleCount, phone, object :
                OnCreateQueueListener {
                override fun onSuccess(queueInfo: QueueInfo?) {
                    queueInfo?.let {
                        currentOrderViewId = it.orderViewId
                        if (!TextUtils.isEmpty(remark)){
                            // The remark is set on the returned object after creation and
                            // written back to the stored queue record at once.
                            queueInfo.orderRemark = remark
                            QueueDataService.getInstance().updateQueueInfo(queueInfo)
                        }
                        confirmQueueInfo(it)
                    }
                }

                // A creation failure only shows a dialog; it sets no timeout and does not call the
                // callback.
                override fun onFail(code: Int, msg: String?) {
                    val dialog = CommonDialog("取号失败", msg ?: "", context)
                    dialog.setIgnoreButton("知道了") {
                        dialog.dismiss()
                    }
                    dialog.show()
                }

            })
        }
    }

    private fun generateNewForClient(tableType: Int, peopleCount: Int, phoneNo: String?, orderRemark: String?) {
        // The id is generated here, so currentOrderViewId identifies this request before any reply
        // arrives.
        val info = QueueInfo().apply {
            this.orderViewId = generateIdString()
            this.tableType = tableType
            this.peopleCount = peopleCount
            this.phoneNo = phoneNo
            this.orderRemark = orderRemark
        }
        currentOrderViewId = info.orderViewId
        // The progress dialog and the timeout are set up before the request is sent, so even a
        // reply that never comes gets reported within 10 seconds.
        showProgressDialog("取号中")
        checkGenerateQueue("取号失败，请检查网络后重试")
        PosClientConnectManager.instance.createNewQueue(info)
    }

    private fun checkGenerateQueue(msg: String?) {
        Log.d(TAG,"checkGenerateQueue1")
        // The runnable is built on first use and reused after that. It only reports failure while
        // currentOrderViewId is still set or a print has not called back, so any path that clears
        // both turns a pending timeout into a no-op.
        if (runnable == null) {
            // 超时后仍有未完成的取号则视为失败
            runnable = Runnable {
                if (currentOrderViewId.length > 0 || isPrinting) {
                    currentOrderViewId = ""
                    isPrinting = false
                    dismissDialog()
                    // msg is the one captured when the runnable was first built; later calls with
                    // a different message do not change it.
                    shortToast(msg ?: "取号失败")
                    callback?.onTakeNumFailed()
                }
            }
        }
        // Each call posts the same runnable again. View.removeCallbacks removes every pending post
        // of it, so one removeCheckGenerateQueue clears them all.
        view.postDelayed(runnable, 10_000)
        Log.d(TAG,"checkGenerateQueue2")
    }

    internal fun removeCheckGenerateQueue() {
        Log.d(TAG,"checkGenerateQueue3")
        // Also dismisses whatever progress dialog is tracked, since cancelling the timeout means
        // the request has reached an outcome.
        dismissDialog()
        runnable?.let {
            view.removeCallbacks(it)
        }
        Log.d(TAG,"checkGenerateQueue4")
    }

    /**
     * Cancels the timeout and shows the error, then clears currentOrderViewId so a late timeout
     * would do nothing.
     */
    fun notifyQueueFail(msg: String?) {
        removeCheckGenerateQueue()
        val dialog = CommonDialog("取号失败", msg ?: "", context)
        dialog.setIgnoreButton("知道了") {
            dialog.dismiss()
        }
        dialog.show()
        currentOrderViewId = ""
    }

    /**
     * Finishes a created number. With no printer it reports success right away; otherwise it arms
     * a print timeout and sends the ticket to the printer.
     */
    fun confirmQueueInfo(queueInfo: QueueInfo) {
        removeCheckGenerateQueue()
        // 点击打印时间
        val clickPrintButtonTime = currentTimeMillis()
        // This timestamp also starts the one-second throttle for the next local request.
        lastPrintTime = clickPrintButtonTime

        if (HoraiInitApp.getInstance().printerService.isConnectPrinter) {
            isPrinting = true
            // isPrinting is set before the timeout is armed, so the runnable counts the print as
            // pending even after currentOrderViewId is cleared below.
            checkGenerateQueue("打印失败，请检查打印机是否连接正常")
        } else {
            shortToast("取号成功")
            QueueDataService.getInstance().updateQueueIndexListByType(queueInfo.tableType)
            callback?.onTakeNumSuccess()
            Log.d(TAG,"end")
            currentOrderViewId = ""
            return
        }

        // Collects timing lines from the callbacks. It is only sent when the print takes longer
        // than 300 ms.
        var printTimeLog = "click $clickPrintButtonTime\n db ${currentTimeMillis()}"
        // 开始打印时间
        var startPrintTime = 0L

        // Computed once here and reused by any reprint, so a reprint shows the same wait count.
        val waitNum = QueueDataService.getInstance().getWaitNum(queueInfo)

        val printCallback = object : IHoraiPrintCallback {
            override fun onPrePrint(currentTime: Long) {
                Log.d(TAG,"onPrePrint")
                this@TakeNumHelper.showProgressDialog("取号中")
                // Stays 0 until onPrePrint runs, and the print-time differences below are measured
                // from it.
                startPrintTime = currentTime
                printTimeLog += "\nonPrePrint $currentTime"
                sendNovaCodeLogI(TakeNumView::class.java, "onPrePrint", "${queueInfo.orderViewId} startPrintTime")
            }

            override fun onPrintSuccess(currentTime: Long) {

                Log.d(TAG,"onPrintSuccess")
                isPrinting = false
                // Example: onPrePrint at 1_200 and success at 1_450 gives printTime 250.
                val printTime = currentTime - startPrintTime
                // Logging and metric failures are swallowed so they cannot stop the queue record
                // from being updated.
                try {
                    val logData = TakeNumView.LogData(
                        queueInfo.orderViewId,
                        printTime,
                        getChannel(app() as Context),
                        PrinterManager.getConnectedPrinterType()
                    )
                    sendNovaCodeLog(TakeNumView::class.java, "succ", "${logData.toString()}")
                    sLogNormal("print_task", "take_num")
                    val values = ArrayList<Float>().apply { add(1f) }
                    MetricMonitorService(getAppId(context), context).run {
                        addValues("take_num_print", values)
                        addTags("succ", "succ")
                        send()
                    }
                } catch (e: Exception) {
                }
                queueInfo.apply {
                    // Success and failure both write status 3. Success writes printStatus 1 and
                    // failure writes 2 with the error code.
                    this.status = 3
                    this.printStatus = 1
                    this.printTime = printTime

                    // A print slower than 300 ms gets an extra log that carries the full
                    // printTimeLog.
                    if (queueInfo.printTime > 300) {
                        sendNovaCodeLog(
                            TakeNumView::class.java, "printTime 大于 300 ms",
                            "orderviewid = ${queueInfo.orderViewId}, printTimeLog = $printTimeLog"
                        )
                    }
                    QueueDataService.getInstance().updateQueueInfo(this)
                    QueueDataService.getInstance().updateQueueIndexListByType(this.tableType)
                }
                context?.let {
                    shortToast("取号成功")
                    dismissDialog()
                    callback?.onTakeNumSuccess()
                    LogClick(
                        context,
                        "c_f8wgd9p5",
                        "b_59zqeqox"
                    )
                } ?: return
            }

            // A print failure does not call callback.onTakeNumFailed. It stores the error on the
            // record and shows a dialog instead.
            override fun onPrintFail(currentTime: Long, e: HoraiPrinterException) {
                isPrinting = false
                val printTime = currentTime - startPrintTime
                try {
                    val logData = TakeNumView.LogData(
                        queueInfo.orderViewId,
                        printTime,
                        getChannel(app() as Context),
                        PrinterManager.getConnectedPrinterType()
                    )
                    sendNovaCodeLog(TakeNumView::class.java, "fail", "${logData.toString()}")
                    sLogSmell(
                        "print_task",
                        "take_num",
                        queueInfo.orderViewId,
                        logData.toString()
                    )
                    val values = ArrayList<Float>().apply { add(0f) }
                    MetricMonitorService(getAppId(context), context).run {
                        addValues("take_num_print", values)
                        addTags("fail_code", e.code.toString())
                        send()
                    }
                } catch (e: Exception) {
                }
                queueInfo.apply {
                    this.status = 3
                    this.printStatus = 2
                    this.printErrorCode = e.code
                    this.updateTime = currentTime
                    QueueDataService.getInstance().updateQueueInfo(this)
                    QueueDataService.getInstance().updateQueueIndexListByType(this.tableType)
                }
                context?.let {
                    dismissDialog()
                    showPrintDialog(e)
                    LogClick(
                        context,
                        "c_f8wgd9p5",
                        "b_3ill81oo"
                    )
                } ?: return
            }

            override fun onPrintFinished(finishTime: Long) {
                Log.d(TAG,"onPrintFinished")
                // Example: click at 1_000, onPrePrint at 1_200 and finish at 1_500 give
                // printNoteTime 300 and totalTime 500.
                val printNoteTime = finishTime - startPrintTime
                val totalTime = finishTime - clickPrintButtonTime

                queueInfo.apply {
                    this.printNoteTime = printNoteTime
                    this.totalTime = totalTime
                }

                sendNovaCodeLogI(
                    TakeNumView::class.java,
                    "onPrintFinished",
                    "${queueInfo.orderViewId} printNoteTime = $printNoteTime"
                )

                QueueDataService.getInstance().updateQueueInfo(queueInfo)
                // Cancels the print timeout once the printer reports it has finished, whatever the
                // result.
                removeCheckGenerateQueue()
            }

            override fun onPrintLog(currentTime: Long, log: String) {
                printTimeLog += "\n$log $currentTime"
            }

            fun showPrintDialog(e: HoraiPrinterException) {
                val dialog = CommonDialog(context)
                // The message is the queue flag, then the formatted number, then the printer error
                // text.
                dialog.setContent("${queueInfo.flag}${queueInfo.num.numberFormat()} ${e.message}")
                if (isShowRePrintButton(e)) {
                    dialog.setConfirmButton("重新打印") {
                        dialog.dismiss()
                        // A reprint arms no timeout and leaves isPrinting and the callback
                        // untouched; on success it only sets printStatus to 1.
                        HoraiInitApp.getInstance().printerService.printOrder(
                            (activityContext ?: context) as FragmentActivity,
                            PrintInfo(queueInfo, waitNum),
                            object : IHoraiPrintCallback {
                                override fun onPrePrint(startTime: Long) {
                                    this@TakeNumHelper.showProgressDialog("取号中")
                                }

                                override fun onPrintSuccess(currentTime: Long) {
                                    dismissDialog()
                                    queueInfo.apply {
                                        this.printStatus = 1
                                        QueueDataService.getInstance().updateQueueInfo(this)
                                    }
                                }

                                override fun onPrintFail(printTime: Long, e: HoraiPrinterException) {
                                    dismissDialog()
                                    // Another failure calls the outer showPrintDialog again, so
                                    // the user can keep retrying while the code allows it.
                                    showPrintDialog(e)
                                }

                                override fun onPrintFinished(currentTime: Long) {
                                }

                                override fun onPrintLog(currentTime: Long, log: String) {
                                }

                            })
                    }
                    dialog.setCancelButton("知道了") {
                        dialog.dismiss()
                    }
                } else {
                    dialog.setIgnoreButton("知道了") {
                        dialog.dismiss()
                    }
                }
                try {
                    dialog.show()
                } catch (e: Exception) {
                }
            }
        }
        // If neither activityContext nor context is a FragmentActivity, this cast throws
        // ClassCastException.
        HoraiInitApp.getInstance().printerService.printOrder(
            (activityContext ?: context) as FragmentActivity,
            PrintInfo(queueInfo, waitNum),
            printCallback
        )
        Log.d(TAG,"end")
        // Cleared as soon as printing is requested, so from here the timeout depends only on
        // isPrinting.
        currentOrderViewId = ""
    }

    private var managerdDialog: Dialog? = null

    /**
     * The previous tracked dialog is dismissed first, so only the newest progress dialog is kept
     * in managerdDialog.
     */
    internal fun showProgressDialog(title: String?) {
        dismissDialog()
        ProgressDialog(context).apply {
            this.setCanceledOnTouchOutside(false)
            this.setMessage(title ?: "载入中...")
            managerdDialog = this
            try {
                show()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * The reference is kept after dismissal, and any exception from dismiss() is swallowed.
     */
    internal fun dismissDialog() {
        managerdDialog?.let {
            if (context == null) return@let
            try {
                it.dismiss()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Shown as a snackbar on view, not a Toast; any exception while building or showing it is
     * swallowed.
     */
    internal fun shortToast(text: String) {
        try {
            SnackbarBuilder(view, text, -1).show()
        } catch (e: Exception) {
        }
    }

    /**
     * Only the listed printer error codes offer a "reprint" button; any other code gets a single
     * dismiss button.
     */
    internal fun isShowRePrintButton(e: HoraiPrinterException) =
        when (e.code) {
            3000 -> true
            3001 -> true
            3003 -> true
            3004 -> true
            3007 -> true
            3009 -> true
            3010 -> true
            4000 -> true
            else -> false
        }

    /**
     * Implemented by the host to react to the final outcome of a take-number attempt.
     */
    interface Callback {
        fun onTakeNumSuccess()

        fun onTakeNumFailed()
    }

}
