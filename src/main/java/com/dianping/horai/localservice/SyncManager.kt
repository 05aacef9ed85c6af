/*
 * Runs a heartbeat on the main looper that posts incremental queue-order syncs to the server and
 * applies the answers to the local queue data. Each tick calls syncOnce, which hands work to a
 * single background service. There, syncOnceForNew throttles and posts the main sync with the
 * queue index, then syncResetOrderList posts the non-waiting orders in chunks. The shared
 * incrSyncResponseHandler applies status changes, new online orders, scan flags and the server's
 * interval, then answers a waiting ISyncOnce. Failures go through handleSynOrderFailed, which
 * counts consecutive failures and flips the app's network flag. Fields such as iSync, hasCallback,
 * index, syncSize and peatTime are plain mutable state shared by these paths.
 */
package com.dianping.horai.localservice

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils

import com.dianping.dataservice.mapi.BasicMApiRequest
import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.dataservice.mapi.ModelRequestHandler
import com.dianping.horai.base.initapplication.AppContext
import com.dianping.horai.base.manager.AppLifeManager
import com.dianping.horai.base.manager.HoraiAccountManager
import com.dianping.horai.base.manager.HoraiServiceManager
import com.dianping.horai.base.manager.HornConfigManager
import com.dianping.horai.base.manager.IManagerLife
import com.dianping.horai.base.manager.SingleBackService
import com.dianping.horai.base.manager.config.ParametersConfigManager
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.manager.sync.SyncLooperManager
import com.dianping.horai.base.mapimodel.OQWIncrSyncResponse
import com.dianping.horai.base.model.QueueInfo
import com.dianping.horai.base.service.MakeZeroService
import com.dianping.horai.base.service.SysTimeService
import com.dianping.horai.base.utils.currentTimeMillis
import com.dianping.horai.base.utils.getLogState
import com.dianping.horai.base.utils.getShopId
import com.dianping.horai.base.utils.reportQueue
import com.dianping.horai.base.utils.sendNovaCodeLog
import com.dianping.horai.localservice.utils.convertOnlineQueue
import com.dianping.horai.localservice.utils.covertOrderListString
import com.dianping.horai.localservice.utils.pushNewOrder
import com.dianping.model.SimpleMsg

import kotlin.math.abs

// 心跳同步与网络状态管理
class SyncManager : IManagerLife {
    companion object {
        /**
         * Creating the instance runs init, which registers it with AppLifeManager, so the first
         * access can already start the heartbeat.
         */
        val instance: SyncManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SyncManager() }
    }

    /**
     * A one-shot callback: a round answers it with either onSucc or onFail, and then the field
     * holding it is cleared.
     */
    interface  ISyncOnce{
        fun onSucc()
        fun onFail()
    }

    var isHeartBeatRunning = false
    var isShow109 = false

     /**
      * Holds only the latest reset-order request, so postResetOrder can abort it before posting
      * the next one; the main sync never stores its request here.
      */
     private var request: MApiRequest<OQWIncrSyncResponse>? = null
     private var lastSyncTime = 0L
     private val MESSAGE_SYNC = 0x120
     // 同步请求完成
     var hasCallback = false
     var syncSize = 0
     var index = 0
     var iSync: ISyncOnce? = null
     /**
      * Counts consecutive failed rounds; a success resets it, and changeNetWork uses it to decide
      * when to mark the network as down.
      */
     var heartBeatFailTime = 0
     /**
      * Keeps the latest no-network error text so it is logged once, after the next success,
      * instead of on every failure.
      */
     var syncFailNoNetError = ""
     /**
      * Heartbeat period in seconds. onStart sets it from shop config, a response's incrSyncRate
      * overrides it, and beatSyncOnce raises values below 3 to 10.
      */
     var peatTime = 10
     /**
      * The last main-sync parameters, kept only so a failure log can show them.
      */
     var syncParams: ArrayList<String> = arrayListOf()

     private val incrSyncResponseHandler = object : ModelRequestHandler<OQWIncrSyncResponse>() {
         override fun onRequestFailed(req: MApiRequest<OQWIncrSyncResponse>?, error: SimpleMsg?) {
             // A missing error gives code -1. Kotlin's nullable plus turns a null toJson into the
             // text "null" rather than throwing.
             handleSynOrderFailed(error?.statusCode() ?: -1, error?.toJson() + " ，peatTime = $peatTime" + " , request params = ${syncParams.toString()}", iSync)
         }

         override fun onRequestFinish(req: MApiRequest<OQWIncrSyncResponse>?, result: OQWIncrSyncResponse?) {
             // Only 2000 counts as success, and that branch returns. Every other code, and a null
             // result, falls through to handleSynOrderFailed below.
             if (result?.statusCode == 2000) {
                 result.syncQueueOrderResult?.incrSyncOrderStatus?.takeUnless { it.isEmpty() }?.forEach { order ->
                     // QueueDataService.updateQueueOrderStatus: 服务端状态同步
                     QueueDataService.getInstance().updateQueueOrderStatus(order.orderViewId, order.status, order.isMember, result.syncQueueOrderResult.opTime)
                 }

                 // When queueIndexSyncStatus is 1, the local queue index list is cleared, stamped
                 // with the server's opTime.
                 if (result.syncQueueOrderResult?.queueIndexSyncStatus == 1) {
                     QueueDataService.getInstance().clearQueueIndexList(result.syncQueueOrderResult.opTime)
                 }

                 result.syncQueueOrderResult?.onlineQueueOrder?.takeUnless { it.isEmpty() }?.let { orderList ->
                     val start = currentTimeMillis()
                     // start is taken before conversion, so the reported time covers conversion
                     // and push. mapNotNull drops orders convertOnlineQueue rejects, and the
                     // filter drops those without an orderViewId.
                     val pushQueueList = orderList.mapNotNull { order ->
                         convertOnlineQueue(order.oQWQueueOrder.dpShopId, order.command, order.oQWQueueOrder.orderViewId,
                                 order.oQWQueueOrder.tableType, order.oQWQueueOrder.source, order.oQWQueueOrder.peopleCount, order.oQWQueueOrder.phoneNo,
                                 order.oQWQueueOrder.orderRemark, 0, order.oQWQueueOrder.highPriority)
                     }.filter { !TextUtils.isEmpty(it.orderViewId) }

                     if (pushQueueList.isNotEmpty()) {
                         // The report uses the first order's id and the count pushed, whichever
                         // way the push ends.
                         pushNewOrder(pushQueueList) { isSuccess, endTime ->
                             reportQueue(pushQueueList[0].orderViewId, 5, endTime, start, 2, isSuccess, pushQueueList.size, true, "增量接口获取的在线订单")
                         }
                     }
                 }

                 result.syncQueueOrderResult?.queueOrderScanInfo?.takeUnless { it.isEmpty() }?.forEach { scanInfo ->
                     if (!TextUtils.isEmpty(scanInfo.orderViewId)) {
                         val queueInfo = QueueDataService.getInstance().queryQueueInfo(scanInfo.orderViewId)
                         // A value of 2 sticks: such a queue is never overwritten; any other value
                         // is replaced by the server's scanOrderStatus.
                         queueInfo?.takeUnless { it.scannedQrcode == 2 }?.let {
                             it.scannedQrcode = scanInfo.scanOrderStatus
                         }
                     }
                 }

                 // A missing or non-positive rate keeps the current period. Example: a rate of 4
                 // gives 4, but raises to 6 when getLogState() is 2 or more.
                 if (result.syncQueueOrderResult?.incrSyncRate?.let { it > 0 } == true) {
                     peatTime = result.syncQueueOrderResult.incrSyncRate
                     if (getLogState() >= 2 && peatTime < 6) {
                         peatTime = 6
                     }
                 }

                 // index counts successful responses in a round; when it reaches syncSize, onSucc
                 // fires once and both counters go back to 0. With syncSize at 0, the first
                 // success fires it. The callback answers once and is then dropped.
                 index++
                 if (index >= syncSize) {
                     iSync?.onSucc()
                     iSync = null
                     hasCallback = true
                     index = 0
                     syncSize = 0
                 }

                 // The first success after failures clears the counter, restores the network flag
                 // and refreshes the queue database; exceptions are swallowed so the steps below
                 // still run.
                 try {
                     if (heartBeatFailTime != 0) {
                         heartBeatFailTime = 0
                         changeNetWork(true)
                         QueueDataService.getInstance().updateQueueDatabase()
                     }
                 } catch (ignored: Exception) {}

                 // If the local clock and the server timestamp differ by more than sysTimeOffSize,
                 // a time sync is started.
                 if (abs(currentTimeMillis() - result.sysTimestamp) > ParametersConfigManager.config.sysTimeOffSize) {
                     SysTimeService.getInstance().startSys()
                 }

                 try {
                     // A no-network error stored during failures is reported only now, once the
                     // link works, and then cleared.
                     if (HornConfigManager.syncFailReportSwitch && !TextUtils.isEmpty(syncFailNoNetError)) {
                         sendNovaCodeLog(SyncManager::class.java, "postQueueOrder syncfail", syncFailNoNetError)
                         syncFailNoNetError = ""
                     }
                 } catch (e: Exception) {}
                 return
             } else if (result?.statusCode == 4001) {
                 // After these logouts the code still falls through, so the callback also gets
                 // onFail and the failure counter grows.
                 HoraiAccountManager.getInstance().logout("该账号已经在其他设备上登录，本设备已停止排队", 4001)
             } else if (result?.statusCode == 4003) {
                 HoraiAccountManager.getInstance().logout("账号失效，本设备已停止排队", 4003)
             } else if (result?.statusCode == 4004) {
                 HoraiAccountManager.getInstance().logout(result.errorDescription, 4004)
             } else {
                 try {
                     sendNovaCodeLog(SyncManager::class.java, "statusCode:${result?.statusCode}")
                 } catch (ignored: Exception) {}
             }
             handleSynOrderFailed(result?.statusCode ?: -1, "增量接口请求成功，但逻辑异常，result.statusCode = ${result?.statusCode}", iSync)
         }
     }

     private fun syncOnceForNew() {
         val now = currentTimeMillis()
         // Rounds closer together than syncTimeInterval are dropped. abs also drops a round when
         // the clock has moved backwards by less than the interval. A waiting callback is then
         // answered by the round in flight or the next one.
         if (abs(now - lastSyncTime) < ParametersConfigManager.config.syncTimeInterval) return
         // The stamp is set before posting, so the throttle counts from the last attempt, not the
         // last answer.
         lastSyncTime = now
         val syncQueueInfo = QueueDataService.getInstance().getSyncQueueInfo(1)
         QueueDataService.getInstance().updateQueueDatabase()
         hasCallback = false
         // Index 0 makes postQueueOrder add the queue index; hasCallback was cleared just before
         // so this round can answer the callback.
         postQueueOrder(0, syncQueueInfo)
     }

     /**
      * It answers the passed-in callback but clears the field. Callers here pass the field itself,
      * so both refer to the same object.
      */
     fun handleSynOrderFailed(code: Int, error: String?, iSync: ISyncOnce?) {
         // hasCallback makes onFail fire at most once per round. syncOnceForNew clears it when a
         // new round starts. The callback answers once and is then dropped.
         if (!hasCallback) {
             iSync?.onFail()
             this.iSync = null
             hasCallback = true
         }
         try {
             heartBeatFailTime++
             changeNetWork(false)
             // These codes are treated as no network: the text is stored rather than logged, and
             // each such failure overwrites it.
             val noNetErrorCodes = setOf(-172, -152, -104, -102)
             if (code !in noNetErrorCodes) {
                 sendNovaCodeLog(SyncManager::class.java, "postQueueOrder syncfail", error)
             } else {
                 syncFailNoNetError = error ?: ""
             }
         } catch (ignored: Exception) {}
     }

     private fun changeNetWork(isAvailable: Boolean) {
         // The flag drops only when the count exceeds 3. Example: failures 1 to 3 leave it alone,
         // and the fourth marks the network unavailable if it was still marked available.
         if (!isAvailable && heartBeatFailTime > 3 && AppContext.isNetworkAvailable()) {
             AppContext.changeNetworkAvailable(false)
         } else if (isAvailable && isAvailable != AppContext.isNetworkAvailable()) {
             AppContext.changeNetworkAvailable(isAvailable)
         }
     }

    /**
     * This index shadows the response counter field. Index 0 adds the queue index, and a later
     * index with empty infos posts nothing.
     */
    private fun postQueueOrder(index: Int, infos: String) {
        // 账号与门店校验
        if (!HoraiAccountManager.getInstance().isFreeLogin && getShopId() == 0) return
        val shopManager = ShopConfigManager.getInstance()
        if (shopManager.isClientLogin) return
        if (index > 0 && infos.isEmpty()) return

        val now = currentTimeMillis()
        val params = arrayListOf<String>(
                "orderlist", infos,
                "lastresettime", "${shopManager.lastResetTime}",
                "optime", now.toString()
        ).apply {
            if (index == 0) {
                val queueIndex = QueueDataService.getInstance().getQueueIndexListByType(now)
                add("queueindex")
                add(queueIndex)
            }
        }

        syncParams = params
        // mapi 网络服务
        val request = BasicMApiRequest.mapiPost("https://mapi.dianping.com/mapi/queue/incrsyncqueueorder.oqw", OQWIncrSyncResponse.DECODER, *params.toTypedArray())
        // With no mapi service the call is skipped: no handler runs, so a waiting callback stays
        // unanswered until a later round.
        HoraiServiceManager.mapiService()?.exec(request, incrSyncResponseHandler)
    }

    fun beatSyncOnce() {
        syncOnce(null)

        // syncOnce only queues work, so this reads the period before the new response can change
        // it.
        if (peatTime < 3) {
            peatTime = 10
        }
    }

    fun syncOnce(iSync: ISyncOnce?) {
        // The callback is kept until a round answers it: a later call without one (beatSyncOnce,
        // BaseQueueActivity.onDestroy) leaves it waiting.
        if (iSync != null) this.iSync = iSync
        // 单线程服务
        SingleBackService.getInstance().handleEvent(Runnable {
            syncOnceForNew()
            // The reset list is posted even when syncOnceForNew returned early because of the
            // throttle.
            syncResetOrderList()
        })
    }

    /**
     * Each message drops queued duplicates, runs one beat and schedules the next after peatTime
     * seconds. If beatSyncOnce throws, the reschedule is skipped, so the loop waits for the next
     * onStart.
     */
    val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            if (msg?.what != MESSAGE_SYNC) return
            try {
                removeMessages(MESSAGE_SYNC)
                beatSyncOnce()
                sendEmptyMessageDelayed(MESSAGE_SYNC, (peatTime * 1000).toLong())
            } catch (e: Throwable) {
                try {
                    sendNovaCodeLog(SyncLooperManager::class.java, "syncOnceFail", e.message ?: "null")
                } catch (ignored: Throwable) {}
            }
        }
    }

    /**
     * Registration lets AppLifeManager drive onStart and onDestroy for the heartbeat. It comes after
     * handler, which onStart uses: register starts a logged-in app at once.
     */
    init { AppLifeManager.getInstance().register(this) }

    override fun onStart() {
        isHeartBeatRunning = true
        peatTime = ShopConfigManager.getInstance().infoDetail.syncOrderTime
        // Removing first keeps a single loop when onStart runs again; the first beat comes two
        // seconds later.
        handler.removeMessages(MESSAGE_SYNC)
        handler.sendEmptyMessageDelayed(MESSAGE_SYNC, 2000)
        // The automatic reset starts with the heartbeat (nothing else creates it at a fresh start);
        // the sync loop it joins then drives it.
        MakeZeroService.getInstance().onStart()
    }

    override fun onDestroy() {
        isHeartBeatRunning = false
        // Only future beats stop; requests already sent still reach their handlers.
        handler.removeMessages(MESSAGE_SYNC)
    }

    private fun syncResetOrderList() {
        // 使用 DataService 获取非待排队订单列表
        val unAvailableList = QueueDataService.getInstance().getUnAvailableQueueList()
        // Example: 25 orders with syncResetOrderSize 10 are posted as chunks of 10, 10 and 5.
        unAvailableList.takeUnless { it.isEmpty() } ?.apply {
            if (size > ParametersConfigManager.config.syncResetOrderSize) {
                val chunks = chunked(ParametersConfigManager.config.syncResetOrderSize)
                for ((i, chunk) in chunks.withIndex()) {
                    // Nulling before each later chunk keeps postResetOrder from aborting the chunk
                    // just sent; the first chunk may still abort a request from an earlier round.
                    if (i > 0) request = null
                    postResetOrder(chunk)
                }
            } else {
                postResetOrder(this)
            }
        }
    }

    private fun postResetOrder(syncList: List<QueueInfo>) {
        val shopManager = ShopConfigManager.getInstance()
        if (shopManager.isClientLogin) return

        // HoraiAccountManager: 账号与门店校验
        if (!HoraiAccountManager.getInstance().isFreeLogin && getShopId() == 0) return
        // HoraiServiceManager: mapi 网络服务
        if (request != null) HoraiServiceManager.mapiService()?.abort(request!!, null, true)

        // Unlike the main sync, no queue index is sent.
        val params = mutableListOf<String>(
                "orderlist",
                covertOrderListString(syncList),
                "lastresettime",
                "${shopManager.lastResetTime}",
                "optime",
                currentTimeMillis().toString()
        )

        request = BasicMApiRequest.mapiPost("https://mapi.dianping.com/mapi/queue/incrsyncqueueorder.oqw", OQWIncrSyncResponse.DECODER, *params.toTypedArray())
        HoraiServiceManager.mapiService()?.exec(request, object : ModelRequestHandler<OQWIncrSyncResponse>() {
            override fun onRequestFailed(req: MApiRequest<OQWIncrSyncResponse>?, error: com.dianping.model.SimpleMsg?) {
                 try {
                     // Codes -172 and -152 are not logged. A null error throws into the catch, so
                     // nothing is logged then either.
                     if (error?.statusCode() != -172 && error?.statusCode() != -152) {
                         sendNovaCodeLog(SyncManager::class.java, "postResetOrder syncfail", error?.toJson() ?: throw NullPointerException())
                     }
                 } catch (ignored: Exception) {}
             }

            override fun onRequestFinish(req: MApiRequest<OQWIncrSyncResponse>?, result: OQWIncrSyncResponse?) {
                if (result?.statusCode == 2000) {
                    // Reset answers only apply status changes and refresh the unavailable-queue
                    // database. They do not touch the callback, the failure counter or the period.
                    result.syncQueueOrderResult?.incrSyncOrderStatus?.takeUnless { it.isEmpty() } ?.let { statusList ->
                        statusList.forEach {
                            QueueDataService.getInstance().updateQueueOrderStatus(it.orderViewId, it.status, it.isMember, result.syncQueueOrderResult.opTime)
                        }
                        QueueDataService.getInstance().updateUnAvailableQueueDatabase()
                    }
                } else {
                    try {
                        sendNovaCodeLog(SyncManager::class.java, "statusCode", "statusCode=${result?.statusCode}")
                    } catch (ignored: Exception) {}
                }
            }
        })
    }
}
