/*
 * Builds, converts and synchronises queue tickets (QueueInfo) between the local QueueDataService
 * store and the server. Every locally numbered ticket passes through the synchronized
 * generateNewQueueInfo overload, which applies the shop's per-phone limit, numbers the ticket and
 * inserts it; server push commands and full downloads either reuse that overload or copy server
 * records straight into the store. Uploads serialise tickets through covertQueueInfoToJson into a
 * JSON array, and the top-level request variables hold the last request sent so that a newer call
 * aborts the older one. updateQueueStatus debounces status uploads through one main-thread
 * Handler, and sortQueueList reorders tickets and renumbers waiting ones per table type.
 */
package com.dianping.horai.localservice.utils

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.dianping.archive.DPObject
import com.dianping.dataservice.mapi.BasicMApiRequest
import com.dianping.dataservice.mapi.CacheType
import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.dataservice.mapi.ModelRequestHandler
import com.dianping.horai.base.dataservice.TableDataService
import com.dianping.horai.base.initapplication.AppContext
import com.dianping.horai.base.manager.HoraiAccountManager
import com.dianping.horai.base.manager.HoraiServiceManager
import com.dianping.horai.base.manager.QRCodesManager
import com.dianping.horai.base.manager.config.ParametersConfigManager
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.manager.sync.SyncLooperManager
import com.dianping.horai.base.mapimodel.OQWPushOrderResponse
import com.dianping.horai.base.mapimodel.OQWQueueOrder
import com.dianping.horai.base.mapimodel.OQWQueueOrderResponse
import com.dianping.horai.base.mapimodel.OQWResponse
import com.dianping.horai.base.mapimodel.OQWUpdateQueueOrderResponse
import com.dianping.horai.base.model.QueueInfo
import com.dianping.horai.base.model.TableTypeInfo
import com.dianping.horai.base.utils.LogClick
import com.dianping.horai.base.utils.currentTimeMillis
import com.dianping.horai.base.utils.idAppendShopId
import com.dianping.horai.base.utils.sendNovaCodeLog
import com.dianping.horai.base.utils.shopId
import com.dianping.horai.localservice.QueueDataService
import com.dianping.horai.localservice.QueueServiceManager
import com.dianping.model.SimpleMsg
import rx.Observable
import java.util.HashMap

/**
 * Last push request sent; pushNewOrder aborts it before it sends a new one.
 */
var pushQueueOrderRequest: MApiRequest<OQWPushOrderResponse>? = null
/**
 * Last status-update request sent; the next updateQueueStatus call aborts it before it schedules a
 * new upload.
 */
var updateQueueStatusRequest: MApiRequest<OQWUpdateQueueOrderResponse>? = null
/**
 * Used only by updateQueueStatus; because every call clears all of its callbacks, repeated calls
 * collapse into one delayed upload.
 */
private val updateHandler = Handler(Looper.getMainLooper())
/**
 * 取号
 */
fun generateNewQueueInfo(tableType: TableTypeInfo, peopleCount: Int, phone: String?, listener: OnCreateQueueListener?): QueueInfo? {
    // Creates a local ticket with a fresh snowflake id, source 1, an empty remark and highPriority
    // 0. Source 1 also makes the core overload request a printable QR URL.
    return generateNewQueueInfo(generateIdString(), tableType, 1, peopleCount, phone, "", 0, listener)
}

/**
 * Resolves the numeric table type to a TableTypeInfo and delegates to the core overload. An
 * unknown type reports code 3000 to the listener and returns null.
 */
fun generateNewQueueInfo(orderViewId: String, tableType: Int, source: Int, peopleCount: Int, phoneNo: String?, orderRemark: String?, highPriority: Int, listener: OnCreateQueueListener?): QueueInfo? {
    TableDataService.getInstance().getTableByType(tableType)?.run {
        return generateNewQueueInfo(orderViewId, this, source, peopleCount, phoneNo, orderRemark, highPriority, listener)
    } ?: run {
        listener?.onFail(3000, "桌型参数不合法")
        return null
    }
}

@Synchronized
fun generateNewQueueInfo(orderViewId: String, tableTypeInfo: TableTypeInfo, source: Int, peopleCount: Int, phoneNo: String?, orderRemark: String?, highPriority: Int, listener: OnCreateQueueListener?): QueueInfo? {
    // A value of 1 rejects a phone that already has a ticket in the queue (code 1001). A value of
    // 2 rejects a phone that already took a ticket today (code 1002). Any other value applies no
    // limit.
    val userLimitStatus = ShopConfigManager.getInstance().configDetail.userLimitStatus
    if (userLimitStatus == 1) {
        if (QueueDataService.getInstance().checkPhoneInQueue(phoneNo)) {
            listener?.onFail(1001, "该用户已取号，请勿重复取号")
            return null
        }
    } else if (userLimitStatus == 2) {
        if (QueueDataService.getInstance().checkPhoneInDay(phoneNo)) {
            listener?.onFail(1002, "该用户今日已取号，不可再次取号")
            return null
        }
    }
    val newQueue = QueueInfo()
    newQueue.apply {
        this.orderViewId = orderViewId
        // The period name is prefixed when present; for example, period "Lunch" and table "Small"
        // give "LunchSmall".
        tableTypeName = if (TextUtils.isEmpty(tableTypeInfo.periodName)) tableTypeInfo.tableName else tableTypeInfo.periodName + tableTypeInfo.tableName
        tableType = tableTypeInfo.type
        // The number and sort position are read from the store per table type and priority before
        // this ticket is inserted below.
        num = QueueDataService.getInstance().getQueueNum(tableType, highPriority, orderViewId)
        sortNum = QueueDataService.getInstance().getQueueSortNum(tableType, highPriority)
        // Priority tickets get "VIP" in front of the table flag.
        flag = if (highPriority == 1) "VIP" + tableTypeInfo.flag else tableTypeInfo.flag
        this.source = source
        // New tickets start in status 3, which is the only status that sortQueueList renumbers.
        status = 3
        addTime = currentTimeMillis()
        // Because updateTime equals addTime, a later server record only loses to this ticket if
        // its own updateTime is older.
        updateTime = addTime

        available = 0
        this.peopleCount = peopleCount
        this.phoneNo = phoneNo ?: ""
        // isUpdate stays 0 here, while records copied from the server get 1. sortQueueList resets
        // isSave to 0 whenever it changes sortNum.
        this.isUpdate = 0
        this.isSave = 0

        this.orderRemark = orderRemark ?: ""

        scannedQrcode = 0
        ignoreQueue = 0
        keepQueue = 0
        if (source == 1 || source == 9) {
            // Only sources 1 and 9 request a QR URL, and the call receives the ticket being built.
            QRCodesManager.instance.getPrintQRUrl(this)
        }
        this.highPriority = highPriority
        try {
            // The right-hand shopId is the top-level property. If reading it throws, the ticket's
            // shopId keeps its default.
            this.shopId = shopId
        } catch (e: Exception) {

        }

        // Inserts with the flag false, whereas records derived from the server use true.
        QueueDataService.getInstance().insertQueue(this, false)
    }

    // The listener hears success only after the insert has completed.
    listener?.onSuccess(newQueue)
    return newQueue
}


/**
 * Applies one pushed command. Command 1 creates a local ticket when the shop matches and the id is
 * unknown; command 2 moves an existing ticket to status 8; command 5 copies the scan status. Only
 * command 1 can return a ticket, and every other path returns null.
 */
@Synchronized
fun convertOnlineQueue(shopId: Int, command: Int, orderViewId: String, tableType: Int, source: Int, peopleCount: Int, phoneNo: String, orderRemark: String, scanCodeStatus: Int, highPriority: Int): QueueInfo? {
    if (command == 1) {
        // The fully qualified name compares against the logged-in shop id rather than the
        // parameter that shadows it.
        if (shopId == com.dianping.horai.base.utils.shopId) {
            if (QueueDataService.getInstance().queryQueueInfo(orderViewId) == null) {
                // A null listener is passed, so a phone-limit rejection or an unknown table type
                // simply yields null.
                return generateNewQueueInfo(orderViewId, tableType, source, peopleCount, phoneNo, orderRemark, highPriority, null)
            }
        } else {
            sendNovaCodeLog(QueueDataService::class.java, "Push shopId error", "取号Push中shopId与登录shopId不一致，shopId:" + shopId)
        }
    } else if (command == 2) {
        QueueDataService.getInstance().queryQueueInfo(orderViewId)?.let {
            QueueDataService.getInstance().changeQueueStatus(it, 8)
        }
    } else if (command == 5) {
        QueueDataService.getInstance().queryQueueInfo(orderViewId)?.apply {
            scannedQrcode = scanCodeStatus
        }
    }
    return null
}

/**
 * Merges one server order into the local store. An order with an empty id is skipped, a stale one
 * keeps the local copy, status 1 is regenerated locally, and any other status is copied field by
 * field.
 */
fun convertOnlineQueueOrderToQueueInfo(queueOrder: OQWQueueOrder) {
    if (TextUtils.isEmpty(queueOrder.orderViewId)) {
        return
    }
    // Reads the database copy, unlike convertOnlineQueue, which uses queryQueueInfo.
    val oldQueueInfo = QueueDataService.getInstance().queryQueueInfoInDB(queueOrder.orderViewId)
    // For example, a local updateTime of 2000 against a server value of 1500 reinserts the local
    // record. Equal times let the server record win.
    if (oldQueueInfo != null && queueOrder.updateTime < oldQueueInfo.updateTime) {
        QueueDataService.getInstance().insertQueue(oldQueueInfo, true)
        return
    }
    if (queueOrder.status == 1) {
        // Regenerating through the synchronized overload gives the ticket a fresh local number and
        // sortNum and status 3, instead of the server's values.
        generateNewQueueInfo(queueOrder.orderViewId, queueOrder.tableType, queueOrder.source, queueOrder.peopleCount, queueOrder.phoneNo, queueOrder.orderRemark, queueOrder.highPriority, null)
    } else {
        QueueInfo().apply {
            updateTime = queueOrder.updateTime
            passTime = queueOrder.passTime
            mealTime = queueOrder.mealTime
            addTime = queueOrder.addTime
            // Server status 7 is stored as 8, the same value command 2 assigns; all other statuses
            // are copied unchanged.
            status = if (queueOrder.status == 7) 8 else queueOrder.status
            source = queueOrder.source
            tableTypeName = queueOrder.tableTypeName
            num = queueOrder.no
            flag = queueOrder.flag
            peopleCount = queueOrder.peopleCount
            orderViewId = queueOrder.orderViewId
            tableType = queueOrder.tableType
            available = 0
            phoneNo = queueOrder.phoneNo
            orderRemark = queueOrder.orderRemark
            callTimes = queueOrder.callNoCount
            // The QR URL and uuid are copied together, and only when the server sends a uuid.
            if (!TextUtils.isEmpty(queueOrder.qrCodeUuid)) {
                qrCodeUrl = queueOrder.qrCodeUrl
                qrCodeUuid = queueOrder.qrCodeUuid
            }
            printTime = queueOrder.printTime
            callTime = queueOrder.firstCallTime
            shopId = queueOrder.dpShopId
            invokeTime = queueOrder.revokeTime
            sortNum = queueOrder.queueIndex
            scannedQrcode = queueOrder.scanCodeStatus
            ignoreQueue = queueOrder.notEat
            keepQueue = queueOrder.queueReserve
            isMember = queueOrder.isMember
            isUpdate = 1
            highPriority = queueOrder.highPriority
            QueueDataService.getInstance().insertQueue(this, true)
        }
    }
}

/**
 * 将排队单列表转换为 JSON 数组字符串
 */
fun covertOrderListString(infos: List<QueueInfo>): String {
    val builder = StringBuilder()
    val json = HashMap<String, Any?>()
    builder.append("[")
    for (queueInfo in infos) {
        json.clear()
        // Besides filling the map, this call writes the shop id and the scan status back into each
        // ticket.
        covertQueueInfoToJson(queueInfo, json)
        builder.append(AppContext.gson.toJson(json))
        builder.append(',')
    }

    // The last character can only be a comma when at least one ticket was appended, because the
    // builder starts with "[".
    if (builder.isNotEmpty() && builder.last() == ',') {
        builder.deleteCharAt(builder.length - 1)
    }
    builder.append("]")
    return builder.toString()
}

fun sortQueueListBySortNum(infos: List<QueueInfo>): List<QueueInfo> {
    // sortedWith returns a new list and leaves the input unchanged. The sort is stable, so tickets
    // with equal keys keep their input order.
    val queueList = infos.sortedWith(compareBy({ it.sortNum }))
    return queueList
}

fun sortQueueListByAddTime(infos: List<QueueInfo>): List<QueueInfo> {
    val queueList = infos.sortedWith(compareBy({ it.addTime }))
    return queueList
}

/**
 * Several JSON keys differ from the field names: num becomes no, callTimes becomes callNoCount,
 * callTime becomes firstCallTime, invokeTime becomes revokeTime, sortNum becomes queueIndex,
 * ignoreQueue becomes notEat and keepQueue becomes queueReserve.
 */
fun covertQueueInfoToJson(queue: QueueInfo, json: HashMap<String, Any?>) {
    json.clear()
    try {
        // This writes the shop id into the passed ticket; the shop id itself is not added to the
        // map.
        queue.shopId = shopId
    } catch (e: Exception) {
    }

    json["updateTime"] = queue.updateTime
    json["passTime"] = queue.passTime
    json["mealTime"] = queue.mealTime
    json["addTime"] = queue.addTime
    json["status"] = queue.status
    json["source"] = queue.source
    json["tableTypeName"] = queue.tableTypeName
    json["no"] = queue.num
    json["flag"] = queue.flag
    json["peopleCount"] = queue.peopleCount
    json["phoneNo"] = queue.phoneNo
    json["orderViewId"] = queue.orderViewId
    json["tableType"] = queue.tableType
    json["printStatus"] = queue.printStatus
    json["printErrorCode"] = queue.printErrorCode
    json["orderRemark"] = queue.orderRemark
    json["callNoCount"] = queue.callTimes
    json["qrCodeUrl"] = queue.qrCodeUrl
    json["qrCodeUuid"] = queue.qrCodeUuid
    json["printTime"] = queue.printTime
    json["firstCallTime"] = queue.callTime
    json["printNoteTime"] = queue.printNoteTime
    json["totalTime"] = queue.totalTime
    json["revokeTime"] = queue.invokeTime
    json["queueIndex"] = queue.sortNum
    //扫码取号，在下次同步时客户端上传2，服务端会更新状态为已扫码
    if (queue.scannedQrcode == 1) {
        // The ticket object itself changes here, so a scan status of 1 is sent as 2 only once and
        // stays 2 afterwards.
        queue.scannedQrcode = 2
    }
    json["scanCodeStatus"] = queue.scannedQrcode
    json["notEat"] = queue.ignoreQueue

    json["queueReserve"] = queue.keepQueue
    json["highPriority"] = queue.highPriority
}

fun generateIdString(): String {
    // The id is the next snowflake id as a decimal string, followed by the suffix from
    // idAppendShopId.
    return getSnowFlakeSequence().nextId().toString() + idAppendShopId()
}

fun getSnowFlakeSequence(): SnowFlakeSequence {
    return QueueServiceManager.getInstance().snowFlakeSequence
}

/**
 * Uploads changed ticket statuses once updateQueueTimeInterval milliseconds have passed without
 * another call. It sends nothing when logged in free or as a client.
 */
fun updateQueueStatus() {
    if (HoraiAccountManager.getInstance().isFreeLogin || ShopConfigManager.getInstance().isClientLogin) {
        return
    }
    if (updateQueueStatusRequest != null) {
        HoraiServiceManager.mapiService()?.abort(updateQueueStatusRequest, null, true)
    }
    // Clearing the pending task means a burst of calls produces a single upload, timed from the
    // last call.
    updateHandler.removeCallbacksAndMessages(null)
    updateHandler.postDelayed({
        // opTime is taken when the task runs. It is sent as optime and used to compute totalTime
        // in both callbacks.
        val opTime = currentTimeMillis()
        val orderListStr = QueueDataService.getInstance().getSyncQueueInfo(0)
        // When the store has nothing to sync, no request is made.
        if ("[]" == orderListStr) return@postDelayed
        // Parameters are alternating name and value strings, spread as varargs.
        val params = arrayListOf("orderchangelist", orderListStr, "optime", opTime.toString(), "queueindex", QueueDataService.getInstance().getQueueIndexListByType(opTime))
        updateQueueStatusRequest = BasicMApiRequest.mapiPost("https://mapi.queue.example/mapi/queue/updatequeueorder.oqw", OQWUpdateQueueOrderResponse.DECODER, *params.toTypedArray())
        HoraiServiceManager.mapiService()?.exec(updateQueueStatusRequest, object : ModelRequestHandler<OQWUpdateQueueOrderResponse>() {
            override fun onRequestFailed(req: MApiRequest<OQWUpdateQueueOrderResponse>?, error: SimpleMsg?) {
                val totalTime: Long = currentTimeMillis() - opTime
                val nvData = hashMapOf<String, Any>("totalTime" to totalTime, "mapiResult" to false, "startTime" to opTime)
                sendNovaCodeLog(QueueDataService::class.java, "update_queue_status_fail", "$orderListStr ${error.toString()} ${nvData.toString()}")
                LogClick(this, "c_order_b_8jnlhsrz", "b_order_b_ljlwphj8_mc", nvData)
            }

            override fun onRequestFinish(req: MApiRequest<OQWUpdateQueueOrderResponse>?, resp: OQWUpdateQueueOrderResponse?) {
                // A null response or any business code other than 2000 returns without local
                // changes and without logging.
                if (resp == null || resp.statusCode != 2000) return
                resp.updateOrderResult?.apply {
                    // The flags clear the queue-index list and mark order statuses using the
                    // opTime echoed by the server, not the local one.
                    if (queueIndexSyncStatus == 1) {
                        QueueDataService.getInstance().clearQueueIndexList(this.opTime)
                    }
                    if (statusChangeResult == 1) {
                        QueueDataService.getInstance().updateQueueOrderStatus(this.opTime)
                    }
                }
                val totalTime: Long = currentTimeMillis() - opTime
                val nvData = hashMapOf<String, Any>("totalTime" to totalTime, "mapiResult" to true, "startTime" to opTime)
                LogClick(this, "c_order_b_8jnlhsrz", "b_order_b_ljlwphj8_mc", nvData)
            }
        })
    }, ParametersConfigManager.config.updateQueueTimeInterval.toLong())
}

/**
 * 清空服务端排队数据
 */
fun clearQueueOrder(): MApiRequest<OQWResponse>? {
    if (HoraiAccountManager.getInstance().isFreeLogin) return null
    if (ShopConfigManager.getInstance().isClientLogin) return null
    val params = arrayListOf<String>()

    val request = BasicMApiRequest.mapiPost("https://mapi.queue.example/mapi/queue/clearqueueorder.oqw", OQWResponse.DECODER, *params.toTypedArray())
    HoraiServiceManager.mapiService()?.exec(request, object : ModelRequestHandler<OQWResponse>() {
        override fun onRequestFailed(req: MApiRequest<OQWResponse>?, error: SimpleMsg?) {
        }

        override fun onRequestFinish(req: MApiRequest<OQWResponse>?, resp: OQWResponse?) {
        }
    })
    return request
}

/**
 * 从服务端获取排队单
 */
fun getQueueOrder(isSync: Boolean): Observable<Boolean> {
    return if (isSync) {
        Observable.create { subscriber ->
            subscriber.onStart()
            val request = BasicMApiRequest.mapiGet("https://mapi.queue.example/mapi/queue/getqueueorders.oqw", CacheType.DISABLED, OQWQueueOrderResponse.DECODER)
            val response = HoraiServiceManager.mapiService()?.execSync(request)
            // The transport must return HTTP 200, and the decoded body must carry business code
            // 2000.
            if (response == null || response.statusCode() != 200) {
                throw Throwable("系统错误")
            }
            val queueOrderResp = (response.result() as DPObject).decodeToObject(OQWQueueOrderResponse.DECODER)
            if (queueOrderResp.statusCode != 2000) {
                throw Throwable(queueOrderResp.errorDescription)
            }
            // lastQueueNum is reset before the local queue is rebuilt from the server orders.
            ShopConfigManager.getInstance().lastQueueNum = 0
            queueOrderResp.content.forEach {
                convertOnlineQueueOrderToQueueInfo(it)
            }
            // The store is sorted once, after all orders have been merged.
            QueueDataService.getInstance().sort()
            subscriber.onNext(true)
            subscriber.onCompleted()
        }
    } else {
        // Without sync, the Observable emits true at once and makes no request.
        Observable.just(true)
    }
}

/**
 * Tickets with an empty orderViewId are ignored, and the list overload is called with its default
 * no-op handler.
 */
fun pushNewOrder(info: QueueInfo) {
    if (!TextUtils.isEmpty(info.orderViewId)) {
        val orderList = mutableListOf<QueueInfo>()
        orderList.add(info)
        pushNewOrder(orderList)
    }
}

/**
 * finishHandler receives whether the push succeeded and the optime that was sent. It is not called
 * on the early returns below.
 */
fun pushNewOrder(queueInfos: List<QueueInfo>, finishHandler: ((isSyncSuccessful: Boolean, nedPushTime: Long) -> Unit) = { _, _ -> }) {
    if (HoraiAccountManager.getInstance().isFreeLogin || ShopConfigManager.getInstance().isClientLogin)
        return

    // A shop id of 0 sends nothing.
    if (shopId == 0) {
        return
    }
    if (queueInfos.isEmpty()) {
        return
    }
    if (pushQueueOrderRequest != null) {
        HoraiServiceManager.mapiService()?.abort(pushQueueOrderRequest, null, true)
    }
    // checkSyncTime runs before the request is built.
    SyncLooperManager.instance.checkSyncTime()
    val params = arrayListOf("orderlist", covertOrderListString(queueInfos),
           "lastresettime", ShopConfigManager.getInstance().lastResetTime.toString())
    val nowTime = currentTimeMillis()
    params.add("optime")
    params.add(nowTime.toString())
    pushQueueOrderRequest = BasicMApiRequest.mapiPost("https://mapi.queue.example/mapi/queue/pushqueueorder.oqw", OQWPushOrderResponse.DECODER, *params.toTypedArray())
    HoraiServiceManager.mapiService()?.exec(pushQueueOrderRequest, object : ModelRequestHandler<OQWPushOrderResponse>() {
        override fun onRequestFinish(req: MApiRequest<OQWPushOrderResponse>?, resp: OQWPushOrderResponse?) {
            if (resp == null || resp.statusCode != 2000) {
                finishHandler.invoke(false, nowTime)
                return
            }
            // Each order status returned by the server is written back to the store, together with
            // its member flag.
            resp.syncOrderStatus?.let {
                it.forEach { syncOrder ->
                    QueueDataService.getInstance().updateQueueOrderStatus(syncOrder.orderViewId, syncOrder.status, syncOrder.isMember)
                }
            }
            finishHandler.invoke(true, nowTime)
        }

        override fun onRequestFailed(req: MApiRequest<OQWPushOrderResponse>?, error: SimpleMsg?) {
            finishHandler.invoke(false, nowTime)
        }
    })
}

/**
 * Sorts in place by addTime when any ticket has sortNum 0 or skipCallNum is 0, and by sortNum
 * otherwise. It then renumbers status-3 tickets from 1 within each table type.
 */
fun sortQueueList(allQueueInfo: MutableList<QueueInfo>) {
    allQueueInfo.let { queueInfos ->
        var queueList = queueInfos.toTypedArray()
        if (queueList.isNotEmpty()) {
            var zeroCount = 0
            queueList.forEach {
                if (it.sortNum == 0) {
                    ++zeroCount
                }
            }
            // For example, sortNums [2, 0, 1] contain a zero, so the list is ordered by addTime.
            if (zeroCount > 0 || ShopConfigManager.getInstance().configDetail.skipCallNum == 0) {
                if (queueList.size > 1) {
                    queueList.sortBy { it.addTime }
                }
            } else {
                if (queueList.size > 1) {
                    queueList.sortBy { it.sortNum }
                }
            }
            queueInfos.clear()
            queueInfos.addAll(queueList)

            // mutableMapOf keeps insertion order and each list is appended in sorted order, so
            // each group keeps the sorted sequence.
            val orderQueueInfoMap = mutableMapOf<Int, MutableList<QueueInfo>>()
            queueInfos.forEach {
                val list = orderQueueInfoMap[it.tableType]
                list?.apply {
                    add(it)
                } ?: run {
                    val newList = mutableListOf<QueueInfo>()
                    newList.add(it)
                    orderQueueInfoMap[it.tableType] = newList
                }
            }
            orderQueueInfoMap.forEach { entry ->
                var number = 1
                entry.value.forEach {
                    // Tickets in other statuses are skipped and use up no number. For example,
                    // statuses 3, 8, 3 with sortNums 1, 2, 5 keep 1, leave 2 untouched and change
                    // 5 to 2 with isSave set to 0.
                    if (it.status != 3) return@forEach
                    if (it.sortNum != number) {
                        it.sortNum = number
                        it.isSave = 0
                    }
                    number++
                }
                // Runs once per table type, after that group has been renumbered.
                QueueDataService.getInstance().updateQueueIndexListByType(entry.key)
            }
        }
    }
}
