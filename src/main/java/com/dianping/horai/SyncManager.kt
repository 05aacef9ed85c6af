/*
 * Keeps the local queue orders in step with a remote queue service by posting them in batches on a
 * timer and applying the status changes, online orders, scan marks and sync rate the server sends
 * back. A Handler loop calls syncOnce, which uploads pending orders through postQueueOrder, then
 * hands unavailable orders to syncResetOrderList, then pings the optional heartbeat hook. All
 * state is shared mutable fields on this singleton, and the batch counters only give correct
 * callbacks when the responses of one round are handled before another round resets them.
 * checkSyncTime restarts the loop when no sync has succeeded for over a minute.
 */
package com.dianping.horai

import android.os.Handler
import android.os.Message
import android.text.TextUtils
import com.dianping.dataservice.mapi.BasicMApiRequest
import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.dataservice.mapi.ModelRequestHandler
import com.dianping.horai.constants.UpdateQueueEvent
import com.dianping.horai.dataservice.QueueDataService
import com.dianping.horai.initapplication.HoraiInitApp
import com.dianping.horai.manager.SingleBackService
import com.dianping.horai.manager.config.ShopConfigManager
import com.dianping.horai.mapimodel.OQWIncrSyncResponse
import com.dianping.horai.model.QueueInfo
import com.dianping.horai.utils.convertOnlineQueue
import com.dianping.horai.utils.covertQueueInfoToJson
import com.dianping.horai.utils.getShopId
import com.dianping.horai.base.utils.logNetWorkAndTvError
import com.dianping.horai.utils.mapiService
import com.dianping.horai.utils.myGson
import com.dianping.horai.utils.sendNovaCodeLog
import com.dianping.model.SimpleMsg
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray

object SyncManager {
    /**
     * Batch size for new-order uploads; reset uploads use twice this, 200 per request.
     */
    val SYNC_ORDER_SIZE = 100
    val MESSAGE_SYNC = 0x01
    var iBeatHeart: IBeatHeart? = null
    /**
     * Set by syncStart and used by checkSyncTime as the reference point until the first successful
     * sync sets lastSyncSuccTime.
     */
    var startSyncTime: Long = 0
    /**
     * Set equal to lastSyncTime at the start of each upload round; server status updates are
     * applied only while the two still match.
     */
    var lastOperateTime: Long = 0
    var lastSyncTime: Long = 0
    /**
     * Zero means no sync has succeeded yet, which makes checkSyncTime measure from startSyncTime
     * instead.
     */
    var lastSyncSuccTime: Long = 0
    /**
     * Snapshot of the data service's lastRecordIndexTime taken just before a request, compared on
     * response to see whether new index records appeared meanwhile.
     */
    var lastSyncIndexTime: Long = 0
    /**
     * Makes sure an ISyncOnce gets at most one onFail, and no onFail after onSucc, within one
     * round.
     */
    var hasCallback: Boolean = false
    var isShow109: Boolean = false
    /**
     * Number of batches expected in the current round; zero on the single-request path.
     */
    var syncSize: Int = 0
    var index = 0
    /**
     * Counts failed sync responses since the last success; reaching 3 flips networkStatus to
     * unavailable.
     */
    var heartBeatFailTime = 0
    val NETWORK_AVAILABLE = 1
    val NETWORK_UNAVAILABLE = 2
    var networkStatus = NETWORK_AVAILABLE     //网络状态

    var logFailTime = 0
    /**
     * Set by checkSyncTime when a stall is detected so the next successful sync logs one recovery
     * message.
     */
    var logFail = false

    var isHeartBeatRunning = false
    /**
     * Drives the periodic loop with a single message kind: each MESSAGE_SYNC runs one sync and
     * schedules the next, so the loop continues until syncStop removes the pending message.
     */
    val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            if (msg?.what == MESSAGE_SYNC) {
                try {
                    // Posts an UpdateQueueEvent before the sync starts; any throwable from this or
                    // syncOnce is logged and swallowed so the rescheduling below still runs.
                    EventBus.getDefault().post(UpdateQueueEvent(false))
                    syncOnce(null)
                } catch (e: Throwable) {
                    try {
                        sendNovaCodeLog(SyncManager::class.java, "syncOnceFail", e.message ?: "null")
                    } catch (_: Throwable) {
                    }
                }
                // Clearing pending messages first keeps only one scheduled sync even if syncStart
                // queued another meanwhile.
                removeMessages(MESSAGE_SYNC)
                // The delay is syncOrderTime in seconds; for example 5 gives 5000 ms, while 0
                // falls back to 10000 ms.
                sendEmptyMessageDelayed(
                    MESSAGE_SYNC,
                    ShopConfigManager.getInstance().getInfoDetail().syncOrderTime.takeIf { it != 0 }
                        ?.times(1000L) ?: (10 * 1000L)
                )
            }
        }
    }

    /**
     * Starts or restarts the loop: the first sync runs as soon as the handler processes the
     * message, with no delay.
     */
    fun syncStart() {
        isHeartBeatRunning = true
        handler.apply {
            removeMessages(MESSAGE_SYNC)
            sendEmptyMessage(MESSAGE_SYNC)
        }
        startSyncTime = System.currentTimeMillis()
        iBeatHeart?.startBeatHeartNotify()
    }

    /**
     * Stops only the scheduled loop; requests already sent still deliver their responses, and the
     * heartbeat hook is not told to stop.
     */
    fun syncStop() {
        handler.apply {
            removeMessages(MESSAGE_SYNC)
        }
        isHeartBeatRunning = false
    }

    /**
     * Cancels the pending delayed sync and runs one now, restarting the interval timer and
     * resetting startSyncTime.
     */
    fun syncOnceImmediately(){
        syncStop()
        syncStart()
    }

    /**
     * Order per round: upload pending orders, upload reset orders, then ping the heartbeat hook;
     * none of these waits for network responses.
     */
    fun syncOnce(iSync: ISyncOnce?){
        syncOnceForNew(iSync)
        syncResetOrderList()
        iBeatHeart?.beatHeartOnce()
    }

    /**
     * 用于同步排队数据到服务端
     */
    private fun syncOnceForNew(iSync: ISyncOnce?) {
        val syncQueueList = QueueDataService.getInstance().syncQueueList
        QueueDataService.getInstance().updateQueueDatabase()
        // Both timestamps are set to the same instant here, which the response handler later
        // compares before applying status updates.
        lastSyncTime = System.currentTimeMillis()
        lastOperateTime = lastSyncTime
        hasCallback = false
        // Exactly 100 orders still go as one request; 250 orders become chunks of 100, 100 and 50,
        // so syncSize is 3 and onSucc fires only after the third successful response.
        if (syncQueueList.size > SYNC_ORDER_SIZE) {
            val splitList = syncQueueList.chunked(SYNC_ORDER_SIZE)
            syncSize = splitList.size
            index = 0
            splitList.forEach {
                postQueueOrder(it, iSync)
            }
        } else {
            // syncSize and index return to 0 on this path, so the first successful response fires
            // onSucc.
            syncSize = 0
            index = 0
            postQueueOrder(syncQueueList, iSync)
        }
    }

    /**
     * Reports failure to the callback once per round, then counts the failure and logs the code
     * unless it is in the excluded set.
     */
    fun handleSynOrderFailed(code: Int, iSync: ISyncOnce?) {
        if (!hasCallback) {
            iSync?.onFail()
            hasCallback = true
        }
        try {
            heartBeatFailTime++
            if (heartBeatFailTime == 3) {
                networkStatus = NETWORK_UNAVAILABLE
                EventBus.getDefault().post("network_status_change")
            }
            // Codes in this list are counted as failures but not logged.
            if (!arrayOf(
                    -0xac, -0x98, -0x68, -0x66
                ).contains(code)
            ) {
                sendNovaCodeLog(SyncManager::class.java, "syncfail", code.toString())
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Sends one batch of orders together with the last reset time, the current time and the stored
     * queue index list, and applies the server's reply to local data.
     */
    private fun postQueueOrder(infos: List<QueueInfo>, iSync: ISyncOnce?) {
        // The request parameters are an alternating key and value list spread into mapiPost.
        val array = ArrayList(
            listOf<String?>(
                "orderlist",
                getOrderListStringWithResetTimeForNew(infos),
                "lastresettime",
                ShopConfigManager.getInstance().lastResetTime.toString(),
                "optime",
                System.currentTimeMillis().toString(),
                "queueindex",
                QueueDataService.getInstance().queueIndexListByType
            )
        )
        // Taken before the request so the response can tell whether queue index records were added
        // while it was in flight.
        lastSyncIndexTime = QueueDataService.getInstance().lastRecordIndexTime
        val request: MApiRequest<OQWIncrSyncResponse>? = BasicMApiRequest.mapiPost(
            "https://mapi.queue-service.example/mapi/queue/incrsyncqueueorder.oqw",
            OQWIncrSyncResponse.DECODER,
            *(array.toTypedArray())
        )
        mapiService().exec(request, object : ModelRequestHandler<OQWIncrSyncResponse>() {
            override fun onRequestFailed(
                req: MApiRequest<OQWIncrSyncResponse>?,
                error: SimpleMsg?
            ) {
                // A null error or status code is passed on as -1.
                val statusCode = error?.statusCode()
                handleSynOrderFailed(statusCode ?: -1, iSync)
            }

            override fun onRequestFinish(
                req: MApiRequest<OQWIncrSyncResponse>?,
                result: OQWIncrSyncResponse?
            ) {
                // Only status 2000 counts as success; any other status, or a null result, takes
                // the failure branch.
                if (result != null && result.statusCode == 2000) {


                    //更新服务端的订单状态给客户端
                    if (result.syncQueueOrderResult != null && result.syncQueueOrderResult.incrSyncOrderStatus != null &&
                        result.syncQueueOrderResult.incrSyncOrderStatus.isNotEmpty()
                    ) {
                        // Skips the server's status list when lastOperateTime has moved away from
                        // the value set at the start of this round.
                        if (lastOperateTime == lastSyncTime) {
                            val incrSyncOrderStatusList = result.syncQueueOrderResult.incrSyncOrderStatus
                            incrSyncOrderStatusList.forEach {
                                QueueDataService.getInstance().updateQueueOrderStatus(
                                    it.orderViewId,
                                    it.status,
                                    it.isMember
                                )
                            }
                        }
                    }
                    //服务端已同步排号序号且期间无新记录时清空本地序号记录
                    if (result.syncQueueOrderResult != null && result.syncQueueOrderResult.queueIndexSyncStatus == 1) {
                        // If the record time has changed, the index list is kept and sent again
                        // next round.
                        if (lastSyncIndexTime == QueueDataService.getInstance().lastRecordIndexTime) {
                            QueueDataService.getInstance().clearQueueIndexList()
                        }
                    }

                    //获取在线排号新订单
                    if (result.syncQueueOrderResult != null && result.syncQueueOrderResult.onlineQueueOrder != null &&
                        result.syncQueueOrderResult.onlineQueueOrder.isNotEmpty()
                    ) {
                        val dealQueueList = ArrayList<QueueInfo>()
                        result.syncQueueOrderResult.onlineQueueOrder.forEach {
                            val queueInfo = convertOnlineQueue(
                                it.command,
                                it.oQWQueueOrder.orderViewId,
                                it.oQWQueueOrder.tableType,
                                it.oQWQueueOrder.source,
                                it.oQWQueueOrder.peopleCount,
                                it.oQWQueueOrder.phoneNo,
                                it.oQWQueueOrder.orderRemark,
                                0
                            )
                            if (!TextUtils.isEmpty(queueInfo.orderViewId)) {
                                dealQueueList.add(queueInfo)
                            }
                        }
                    }
                    //扫码成功的排队标记为已扫码
                    if (result.syncQueueOrderResult != null && result.syncQueueOrderResult.queueOrderScanInfo != null &&
                        result.syncQueueOrderResult.queueOrderScanInfo.isNotEmpty()
                    ) {
                        result.syncQueueOrderResult.queueOrderScanInfo.forEach {
                            if (!TextUtils.isEmpty(it.orderViewId)) {
                                val queueInfo = QueueDataService.getInstance().queryQueueInfo(it.orderViewId)
                                // Only orders that exist locally and have scan status 1 are
                                // marked; others are ignored.
                                if (queueInfo != null && it.scanOrderStatus == 1) {
                                    queueInfo.scannedQrcode = 2
                                    QueueDataService.getInstance().updateQueueInfo(queueInfo)
                                }
                            }
                        }
                    }

                    // A positive server rate replaces syncOrderTime, which the handler reads as
                    // seconds for the next delay.
                    if (result.syncQueueOrderResult != null && result.syncQueueOrderResult.incrSyncRate > 0) {
                        ShopConfigManager.getInstance().getInfoDetail().syncOrderTime = result.syncQueueOrderResult.incrSyncRate
                    }
                    // Example with syncSize 3: responses raise index to 1, 2, then 3, and only the
                    // third calls onSucc and resets both counters.
                    index++
                    if (index >= syncSize) {
                        iSync?.onSucc()
                        hasCallback = true
                        index = 0
                        syncSize = 0
                    }
                    try {
                        // After a failure streak, the first success resets the counter, marks the
                        // network available, refreshes the database and posts the status change.
                        if (heartBeatFailTime != 0) {
                            heartBeatFailTime = 0
                            networkStatus = NETWORK_AVAILABLE
                            QueueDataService.getInstance().updateQueueDatabase()
                            EventBus.getDefault().post("network_status_change")
                        }
                        lastSyncSuccTime = System.currentTimeMillis()
                        if (logFail) {
                            logFail = false
                            logFailTime = 0
                            sendNovaCodeLog(
                                SyncManager::class.java,
                                "checkSyncTime_succ",
                                "syncSuccessAfterFail lastTime = " + lastSyncSuccTime
                            )
                        }
                    } catch (e: Exception) {
                    }
                } else {
                    // Status 4001 and 4003 each call logout with their own message; other failures
                    // are logged with the request's input serialized as JSON.
                    if (result != null && result.statusCode == 4001) {
                        HoraiInitApp.getInstance().callLogout("该账号已经在其他设备上登录，本设备已停止排队")
                    } else if (result != null && result.statusCode == 4003) {
                        HoraiInitApp.getInstance().callLogout("账号失效，本设备已停止排队")
                    } else {
                        try {
                            sendNovaCodeLog(
                                SyncManager::class.java,
                                "statusCode:" + result?.statusCode,
                                "postform:\n" + myGson().toJson(
                                    req?.input()
                                )
                            )
                        } catch (e: Exception) {
                        }
                    }
                    // Every non-success response, including the logout cases, also goes through
                    // the shared failure counting and callback.
                    handleSynOrderFailed(
                        if (result != null) result.statusCode else -1,
                        iSync
                    )
                }
            }
        })
    }

    /**
     * Serializes each order with covertQueueInfoToJson into one JSON array string; an empty list
     * gives an empty array.
     */
    private fun getOrderListStringWithResetTimeForNew(infos: List<QueueInfo>): String {
        val jsonArray = JSONArray()
        infos.forEach {
            jsonArray.put(covertQueueInfoToJson(it))
        }
        return jsonArray.toString()
    }

    /**
     * Watchdog: with a positive shop id, if no sync has succeeded for over a minute it logs the
     * stall, sets logFail and restarts the loop at once.
     */
    fun checkSyncTime() {
        try {
            if (getShopId() > 0) {
                val timeGap =
                    if (lastSyncSuccTime != 0L) System.currentTimeMillis() - lastSyncSuccTime else System.currentTimeMillis() - startSyncTime
                if (timeGap > 60 * 1000) {
                    logNetWorkAndTvError("1")
                    logFail = true
                    sendNovaCodeLog(
                        SyncManager::class.java,
                        "checkSyncTime_fail",
                        "syncFail lastTime = " + lastSyncSuccTime + " timeGap=" + timeGap + " startTime=" + startSyncTime + " logFailTime=" + logFailTime
                    )
                    syncOnceImmediately()
                }
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Uploads orders from the data service's unavailable list by passing the work to
     * SingleBackService; nothing is done for an empty list.
     */
    fun syncResetOrderList() {
        val unAvailableQueueList = QueueDataService.getInstance().unAvailableQueueList
        if (unAvailableQueueList.size > 0) {
            SingleBackService.getInstance().handleEvent(object : Runnable {
                override fun run() {
                    // Example: 450 orders split into requests of 200, 200 and 50; 200 or fewer go
                    // as one request.
                    if (unAvailableQueueList.size > SYNC_ORDER_SIZE * 2) {
                        val splitList = unAvailableQueueList.chunked(SYNC_ORDER_SIZE * 2)
                        splitList.forEach {
                            postResetOrder(it)
                        }
                    } else {
                        postResetOrder(unAvailableQueueList)
                    }
                }
            })
        }
    }


    /**
     * Same endpoint and parameter layout as postQueueOrder but sends an empty queue index array,
     * and its result does not touch the round counters, failure count or callbacks.
     */
    fun postResetOrder(infos: List<QueueInfo>) {
        val array = ArrayList(
            listOf<String?>(
                "orderlist",
                getOrderListStringWithResetTimeForNew(infos),
                "lastresettime",
                ShopConfigManager.getInstance().lastResetTime.toString(),
                "optime",
                System.currentTimeMillis().toString(),
                "queueindex",
                JSONArray().toString()
            )
        )
        val request: MApiRequest<OQWIncrSyncResponse>? = BasicMApiRequest.mapiPost(
            "https://mapi.queue-service.example/mapi/queue/incrsyncqueueorder.oqw",
            OQWIncrSyncResponse.DECODER,
            *(array.toTypedArray())
        )
        mapiService().exec(request, object : ModelRequestHandler<OQWIncrSyncResponse>() {
            override fun onRequestFailed(
                req: MApiRequest<OQWIncrSyncResponse>?,
                error: SimpleMsg?
            ) {
                try {
                    // Failures are logged as JSON unless the error code is one of the two excluded
                    // values.
                    if ((error == null) || (error.statusCode() != -0xac) && (error.statusCode() != -0x98)) {
                        sendNovaCodeLog(
                            SyncManager::class.java,
                            "syncfail",
                            error?.toJson() ?: throw NullPointerException()
                        )
                    }
                } catch (_: Exception) {
                }
            }

            override fun onRequestFinish(
                req: MApiRequest<OQWIncrSyncResponse>?,
                result: OQWIncrSyncResponse?
            ) {
                // On success only the order status list is applied, and the unavailable-order
                // database is updated only when that list is non-empty.
                if (result != null && result.statusCode == 2000) {
                    //更新服务端的订单状态给客户端
                    if (result.syncQueueOrderResult != null && result.syncQueueOrderResult.incrSyncOrderStatus != null &&
                        result.syncQueueOrderResult.incrSyncOrderStatus.isNotEmpty()
                    ) {
                        val incrSyncOrderStatusList =
                            result.syncQueueOrderResult.incrSyncOrderStatus
                        incrSyncOrderStatusList.forEach {
                            QueueDataService.getInstance().updateQueueOrderStatus(
                                it.orderViewId,
                                it.status,
                                it.isMember
                            )
                        }
                        QueueDataService.getInstance().updateUnAvailableQueueDatabase()
                    }
                } else {
                    // Non-success responses are only logged with their status code.
                    try {
                        sendNovaCodeLog(
                            SyncManager::class.java,
                            "statusCode",
                            "statusCode=" + result?.statusCode
                        )
                    } catch (e: Exception) {
                    }
                }
            }
        })
    }

    /**
     * Round result callback: onSucc after every batch of a round succeeds, or onFail at most once
     * on the first failure.
     */
    interface ISyncOnce {
        fun onSucc()
        fun onFail()
    }

    /**
     * Optional heartbeat hook: startBeatHeartNotify is called from syncStart, and beatHeartOnce at
     * the end of each syncOnce.
     */
    interface IBeatHeart {
        fun startBeatHeartNotify()
        fun beatHeartOnce()
    }
}
