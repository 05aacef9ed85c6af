/*
 * Top-level helpers for a shop queueing app: they build and convert local queue records, run the
 * shop's queue-service HTTP calls through mapiService(), and derive display data such as per-table
 * statistics and media playlists. Local QueueInfo records are created from table types, with
 * numbers taken from QueueDataService, then serialized by covertQueueInfoToJson and uploaded by
 * pushNewOrder. Server orders flow back through convertOnlineQueue and
 * convertOnlineQueueOrderToQueueInfo into the same store. Many network helpers send asynchronously
 * and report through optional success and failure lambdas, while getShopOnline, openShopQueue,
 * getLogin, getQueueOrder and getShopOpenQueue wait on execSync and post UI feedback to a passed
 * Handler. Shared mutable state lives in the heartbeat throttle fields and in the singletons the
 * helpers read and write.
 */
@file:JvmName("BusinessUtilKt")

package com.dianping.horai.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.BatteryManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.webkit.ValueCallback

import com.dianping.archive.ArchiveException
import com.dianping.archive.DPObject
import com.dianping.dataservice.mapi.BasicMApiRequest
import com.dianping.dataservice.mapi.CacheType
import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.dataservice.mapi.ModelRequestHandler
import com.dianping.horai.SyncManager
import com.dianping.horai.constants.CommonConstants
import com.dianping.horai.dataservice.QueueDataService
import com.dianping.horai.dataservice.TableDataService
import com.dianping.horai.fragment.TableTypeAddFragment
import com.dianping.horai.fragment.shortToast
import com.dianping.horai.initapplication.HoraiInitApp
import com.dianping.horai.manager.SingleBackService
import com.dianping.horai.manager.config.DefaultSettings
import com.dianping.horai.manager.config.ShopConfigManager
import com.dianping.horai.mapimodel.OQWAdvertisingDetail
import com.dianping.horai.mapimodel.OQWAppConfigResponse
import com.dianping.horai.mapimodel.OQWBroadcastItem
import com.dianping.horai.mapimodel.OQWBroadcastSetting
import com.dianping.horai.mapimodel.OQWCallNoVoiceResponse
import com.dianping.horai.mapimodel.OQWGetMessageListResponse
import com.dianping.horai.mapimodel.OQWHeartbeatResponse
import com.dianping.horai.mapimodel.OQWMediaDo
import com.dianping.horai.mapimodel.OQWMessageDetailResult
import com.dianping.horai.mapimodel.OQWMultiLoginCfgReponse
import com.dianping.horai.mapimodel.OQWPromotionItem
import com.dianping.horai.mapimodel.OQWPushOrderResponse
import com.dianping.horai.mapimodel.OQWQueueCouponResponse
import com.dianping.horai.mapimodel.OQWQueueOrder
import com.dianping.horai.mapimodel.OQWQueueOrderResponse
import com.dianping.horai.mapimodel.OQWQueueStatisticsDetail
import com.dianping.horai.mapimodel.OQWQueueStatisticsResponse
import com.dianping.horai.mapimodel.OQWResponse
import com.dianping.horai.mapimodel.OQWShopInfoAllResponse
import com.dianping.horai.mapimodel.OQWShopMediaResponse
import com.dianping.horai.mapimodel.OQWShopOnline
import com.dianping.horai.mapimodel.OQWShopOnlineResponse
import com.dianping.horai.mapimodel.OQWShopOpenQueueResponse
import com.dianping.horai.mapimodel.OQWShopOpenResponse
import com.dianping.horai.mapimodel.OQWShopQrCodeUrlResponse
import com.dianping.horai.mapimodel.OQWSilentAuthCodeResponse
import com.dianping.horai.mapimodel.OQWSilentLoginDetail
import com.dianping.horai.mapimodel.OQWSilentLoginResponse
import com.dianping.horai.mapimodel.OQWStatisticalDataResponse
import com.dianping.horai.mapimodel.OQWTableData
import com.dianping.horai.mapimodel.OQWTableNoVoiceDetail
import com.dianping.horai.mapimodel.OQWTableType
import com.dianping.horai.mapimodel.OQWUpdateQueueOrderResponse
import com.dianping.horai.mapimodel.OQWVerifyCouponDetail
import com.dianping.horai.mapimodel.OQWVerifyCouponResponse
import com.dianping.horai.mapimodel.StatisticalDataParam
import com.dianping.horai.model.BroadcastInfo
import com.dianping.horai.model.CouponInfo
import com.dianping.horai.model.CustomVoiceInfo
import com.dianping.horai.model.CustomVoiceInfoDao
import com.dianping.horai.base.model.MediaInfo
import com.dianping.horai.base.model.MessageInfo
import com.dianping.horai.base.model.PageInfo
import com.dianping.horai.model.PingResult
import com.dianping.horai.model.PromotionInfo
import com.dianping.horai.model.QueueInfo
import com.dianping.horai.model.QueueInfoDao
import com.dianping.horai.model.TableTypeInfo
import com.dianping.horai.service.MakeZeroService
import com.dianping.horai.sound.QueueVoicePlayerManager
import com.dianping.horai.sound.QueueVoiceUtils
import com.dianping.horai.utils.tvconnect.TVConnectInfo
import com.dianping.horai.view.CommonDialog
import com.dianping.model.SimpleMsg
import com.dianping.sharkpush.SharkPush

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.HashMap
import java.util.HashSet

import org.json.JSONArray
import org.json.JSONObject

var index = 0

/**
 * Wall-clock milliseconds of the last heartbeat device-info post. The value 0 means nothing has
 * been sent yet, which makes the next postDeviceInfoByBeatHeart call send at once.
 */
var lastStartTime = 0L
/**
 * Heartbeat interval in milliseconds, compared against elapsed time: 500000 ms is 500 s, about 8.3
 * minutes.
 */
private const val TimeGapNormal = 500000
/**
 * Shorter alternative interval of 100000 ms, or 100 s, handed out by getTimeGapError.
 */
private const val TimeGapError = 100000
/**
 * Active throttle interval read by postDeviceInfoByBeatHeart. It starts at the normal gap and,
 * being a public var, can be reassigned from elsewhere.
 */
var timeGap = TimeGapNormal



/**
 * Builds an unsaved, locally created queue entry for tableType. The id comes from
 * generateIdString, and num and sortNum are whatever QueueDataService returns for that type.
 * Source is 1, status is 3, and updateTime equals addTime. Nothing is written to the database
 * here; callers insert the result themselves.
 */
fun generateNewQueueInfo(tableType: TableTypeInfo): QueueInfo{
    val queue = QueueInfo()
    // The first value of the pair becomes orderViewId. The second is the empty string
    // generateIdString always returns, so qrCodeUrl starts empty.
    generateIdString().apply {
        queue.orderViewId = this.first
        queue.qrCodeUrl = this.second
    }
    queue.tableTypeName = tableType.tableName
    queue.tableType = tableType.type
    queue.num = QueueDataService.getInstance().getQueueNum(tableType.type)
    queue.sortNum = QueueDataService.getInstance().getQueueSortNum(tableType.type)
    queue.flag = tableType.flag
    queue.source = 1
    queue.status = 3
    queue.addTime = System.currentTimeMillis()
    queue.updateTime = queue.addTime
    queue.isUpdate = 0
    queue.isSave = 0
    queue.available = 0
    // Any exception while reading shopId is swallowed, and the entry keeps its default shopId.
    try {
        queue.shopId = shopId
    }catch (e:Exception){}
    return queue
}

/**
 * Backfills entries that have available 0 and an empty shopId. Once a positive shopId is known,
 * each is rewritten with it via insertOrReplace; otherwise they are deleted by key. Returns early
 * when nothing matches.
 */
fun addShopIdToQueueInfo(){
    val available = QueueInfoDao.Properties.Available.eq(0)
    val emptyShopId = QueueInfoDao.Properties.ShopId.eq("")
    val allInfo = queueInfoDao().queryBuilder().where(available,emptyShopId).list()

    if(allInfo.size == 0){
        return
    }else{
        if(shopId  > 0 ) {
            allInfo.forEach(){
                it.shopId = shopId
                queueInfoDao().insertOrReplace(it)
            }
        }else{
            allInfo.forEach(){
                queueInfoDao().deleteByKey(it.id)
            }
        }
    }
}

/**
 * Overload that adds party size and phone on top of the base entry. The phone may be null and is
 * stored as given.
 */
fun generateNewQueueInfo(tableType: TableTypeInfo,peopleCount:Int,phone:String?): QueueInfo{
    val queue = generateNewQueueInfo(tableType);
    queue.peopleCount = peopleCount
    queue.phoneNo = phone
    return queue
}

/**
 * Returns the pair (orderViewId, qrCodeUrl). The id is the next sequence id followed by the
 * 10-digit padded shop id, so sequence id 123 with shop 4567 gives "1230000004567". The second
 * element is always empty.
 */
fun generateIdString(): Pair<String,String>{
    val id = snowFlakeSequence.nextId()
    //雪花id后面拼接补零到10位的门店id
    return Pair("${id}${idAppendShopId()}","")
}

/**
 * Left-pads the shop id with zeros to 10 characters by overwriting the tail of a zero buffer. For
 * shopId 4567, positions 6 to 10 are replaced, giving "0000004567". A shopId of 0 or below leaves
 * all ten zeros.
 */
fun idAppendShopId():String{
    val maxLength = 10
    val ret= StringBuffer("0000000000")
    val shopId = shopId

    if (shopId > 0){
        ret.replace(maxLength - shopId.toString().length , maxLength , shopId.toString())
    }
    return ret.toString()
}

/**
 * Builds an unsaved entry for a server-side order. When the table type is missing from the local
 * table list, the result is a bare QueueInfo whose orderViewId is "0", and convertOnlineQueue
 * checks for that value before inserting. Otherwise num and sortNum come from the local counters,
 * a null phone or remark becomes an empty string, and the scan, ignore and keep flags start at 0.
 */
fun generateNewOnlineQueueInfo(orderViewId:String,tableType: Int,source:Int,peopleCount:Int,phoneNo:String?,orderRemark:String?): QueueInfo{
    val queue:QueueInfo
    val tableTypeInfo = TableDataService.getInstance().getTableByType(tableType)
    if(tableTypeInfo == null){
        queue = QueueInfo()
        queue.orderViewId = "0"
    }else{
        queue = QueueInfo()
        queue.orderViewId = orderViewId
        queue.tableTypeName = tableTypeInfo.tableName
        queue.tableType = tableType
        queue.num = QueueDataService.getInstance().getQueueNum(tableTypeInfo.type)
        queue.sortNum = QueueDataService.getInstance().getQueueSortNum(tableTypeInfo.type)
        queue.flag = tableTypeInfo.flag
        queue.source = source
        queue.status = 3
        queue.addTime = System.currentTimeMillis()
        queue.updateTime = queue.addTime
        queue.available = 0
        queue.peopleCount = peopleCount
        queue.phoneNo = phoneNo?:""
        queue.isUpdate = 0
        queue.isSave = 0
        queue.orderRemark = orderRemark ?: ""
        queue.scannedQrcode = 0
        queue.ignoreQueue = 0
        queue.keepQueue = 0
        try {
            queue.shopId = shopId
        }catch (e:Exception){}
    }
    return queue
}



/**
 * Serializes one entry for upload. It first overwrites shopId on the passed object, so the
 * caller's instance changes too. Several keys differ from field names: num goes out as no,
 * callTimes as callNoCount, callTime as firstCallTime, invokeTime as revokeTime, sortNum as
 * queueIndex, scannedQrcode as scanCodeStatus, ignoreQueue as notEat and keepQueue as
 * queueReserve.
 */
fun covertQueueInfoToJson(queue:QueueInfo): JSONObject{
    val json = JSONObject()
    try {
        queue.shopId = shopId
    }catch (e:Exception){}
    json.put("updateTime",queue.updateTime)
    json.put("passTime",queue.passTime)
    json.put("mealTime",queue.mealTime)
    json.put("addTime",queue.addTime)
    json.put("status",queue.status)
    json.put("source",queue.source)
    json.put("tableTypeName",queue.tableTypeName)
    json.put("no",queue.num)
    json.put("flag",queue.flag)
    json.put("peopleCount",queue.peopleCount)
    json.put("phoneNo",queue.phoneNo)
    json.put("orderViewId",queue.orderViewId)
    json.put("tableType",queue.tableType)
    json.put("printStatus",queue.printStatus)
    json.put("printErrorCode",queue.printErrorCode)
    json.put("orderRemark",queue.orderRemark)
    json.put("callNoCount",queue.callTimes)   // 叫号次数
    json.put("qrCodeUrl",queue.qrCodeUrl)   // 排队二维码
    json.put("qrCodeUuid",queue.qrCodeUuid) // 扫码id
    json.put("printTime",queue.printTime) // 打印时间
    json.put("firstCallTime",queue.callTime) // 首次叫号时间
    json.put("printNoteTime",queue.printNoteTime)
    json.put("totalTime",queue.totalTime)
    json.put("revokeTime",queue.invokeTime)
    json.put("queueIndex",queue.sortNum)
    json.put("scanCodeStatus",queue.scannedQrcode)
    json.put("notEat",queue.ignoreQueue)
    json.put("queueReserve",queue.keepQueue)

    return json
}

/**
 * Returns JSON array text with the entries in input order; an empty list gives "[]". Each entry
 * also gets the current shopId written into it through covertQueueInfoToJson.
 */
fun covertOrderListString(infos:List<QueueInfo>): String {
    val jsonArray = JSONArray()
    infos.forEach {
        jsonArray.put(covertQueueInfoToJson(it))
    }
    return jsonArray.toString()
}

/**
 * Returns a new list ordered by ascending sortNum and leaves the input untouched. Because sortedBy
 * is stable, entries with equal values keep their input order.
 */
fun sortQueueListBySortNum(infos:List<QueueInfo>):List<QueueInfo>{
    return infos.sortedBy {
        it.sortNum
    }
}

/**
 * Orders by ascending addTime in the same stable way and returns a new list.
 */
fun sortQueueListByAddTime(infos:List<QueueInfo>):List<QueueInfo>{
    return infos.sortedBy {
        it.addTime
    }
}

/**
 * Applies a push command to the local store. Only the take command yields a populated result, and
 * only when no local entry has that orderViewId; every other path returns an empty QueueInfo.
 * Cancel sets status 8 on an existing entry, and scan with scanCodeStatus 1 sets scannedQrcode to
 * 2. Unknown commands and missing entries change nothing.
 */
fun convertOnlineQueue(command:Int,orderViewId:String,tableType: Int,source:Int,peopleCount:Int,phoneNo:String,orderRemark:String,scanCodeStatus:Int): QueueInfo {
    var info = QueueInfo()
    if (command == CommonConstants.SHARK_QUEUE_TAKE) {
        val data = QueueDataService.getInstance().queryQueueInfo(orderViewId)
        //如果queue不存在，那么插入一条新的排队数据，不需要额外处理了
        if (data == null) {
            val queueInfo = generateNewOnlineQueueInfo(orderViewId,tableType,source,peopleCount,phoneNo,orderRemark);
            // Skips the insert for an empty id and for the "0" id that generateNewOnlineQueueInfo
            // returns for an unknown table type. The entry is still returned to the caller.
            if(queueInfo.orderViewId != "" && queueInfo.orderViewId != "0") {
                QueueDataService.getInstance().insertQueue(queueInfo)
            }
            info = queueInfo
        }
    } else if (command == CommonConstants.SHARK_QUEUE_CANCEL) {
        val data = QueueDataService.getInstance().queryQueueInfo(orderViewId)
        if (data != null) {
            QueueDataService.getInstance().changeQueueStatus(data, 8)
        }
    } else if (command == CommonConstants.SHARk_QUEUE_SCAN) {
        val data = QueueDataService.getInstance().queryQueueInfo(orderViewId)
        if (data != null && scanCodeStatus == 1) {
            data.scannedQrcode = 2
            QueueDataService.getInstance().updateQueueInfo(data)
        }
    }
    return info
}

/**
 * Imports one server order, but only when its orderViewId is non-empty and no local entry shares
 * it. Orders with status 1 are rebuilt through generateNewOnlineQueueInfo, so they get the local
 * num and sortNum. Any other status copies the server's own fields, including its number, queue
 * index and shop id.
 */
fun convertOnlineQueueOrderToQueueInfo(queueOrder:OQWQueueOrder){
    val data = QueueDataService.getInstance().queryQueueInfo(queueOrder.orderViewId)
    if (data == null && queueOrder.orderViewId != "") {
        var queueInfo = QueueInfo()
        if (queueOrder.status == 1) {
            queueInfo =
                generateNewOnlineQueueInfo(
                    queueOrder.orderViewId,
                    queueOrder.tableType,
                    queueOrder.source,
                    queueOrder.peopleCount,
                    queueOrder.phoneNo,
                    queueOrder.orderRemark
                );

        } else {
            queueInfo.updateTime = queueOrder.updateTime
            queueInfo.passTime = queueOrder.passTime
            queueInfo.mealTime = queueOrder.mealTime
            queueInfo.addTime = queueOrder.addTime
            // Server status 7 is stored locally as 8, the same value convertOnlineQueue writes on
            // cancel. Every other status is kept as sent.
            if(queueOrder.status == 7){
                queueInfo.status = 8
            }else {
                queueInfo.status = queueOrder.status
            }
            queueInfo.source = queueOrder.source
            queueInfo.tableTypeName = queueOrder.tableTypeName
            queueInfo.num = queueOrder.no
            queueInfo.flag = queueOrder.flag
            queueInfo.peopleCount = queueOrder.peopleCount
            queueInfo.orderViewId = queueOrder.orderViewId
            queueInfo.tableType = queueOrder.tableType
            queueInfo.available = 0
            queueInfo.phoneNo = queueOrder.phoneNo
            queueInfo.orderRemark = queueOrder.orderRemark
            queueInfo.callTimes = queueOrder.callNoCount
            //如果获取到的二维码不为空，那么把二维码保存到本地，否则忽略不保存
            if(!TextUtils.isEmpty(queueOrder.qrCodeUuid)){
                queueInfo.qrCodeUrl = queueOrder.qrCodeUrl
                queueInfo.qrCodeUuid = queueOrder.qrCodeUuid
            }
            queueInfo.printTime = queueOrder.printTime // 打印时间
            queueInfo.callTime = queueOrder.firstCallTime  // 首次叫号时间
            queueInfo.shopId = queueOrder.dpShopId
            queueInfo.invokeTime = queueOrder.revokeTime  // 撤销时间
            queueInfo.sortNum = queueOrder.queueIndex  // 排队序号
            queueInfo.scannedQrcode = queueOrder.scanCodeStatus
            queueInfo.ignoreQueue = queueOrder.notEat
            queueInfo.keepQueue = queueOrder.queueReserve
            queueInfo.isMember = queueOrder.isMember

        }
        QueueDataService.getInstance().insertQueue(queueInfo)
    }
}

/**
 * Field-for-field copy of a server table type; the server's min and max become minPeople and
 * maxPeople.
 */
fun convertOnlineTableTypetoTableTypeInfo(tableType:OQWTableType):TableTypeInfo{
    val tableTypeInfo = TableTypeInfo()
    tableTypeInfo.minPeople = tableType.min
    tableTypeInfo.maxPeople = tableType.max
    tableTypeInfo.tableName = tableType.tableName
    tableTypeInfo.flag = tableType.flag
    tableTypeInfo.type = tableType.type
    tableTypeInfo.status = tableType.status
    tableTypeInfo.customFlag = tableType.customFlag

    return tableTypeInfo
}

/**
 * Copies a server broadcast, mapping broadcastTitle and broadcastContent to title and content.
 * isLooping is not set here; getShopAllInfo sets it later from the chosen ids.
 */
fun convertOnlineBroadcastToBroadcastInfo(broadcast:OQWBroadcastItem):BroadcastInfo{
    val info = BroadcastInfo()
    info.broadcastId = broadcast.broadcastId
    info.title = broadcast.broadcastTitle
    info.content = broadcast.broadcastContent
    info.repeat = broadcast.repeat
    info.repeatInterval = broadcast.repeatInterval
    info.status = broadcast.status
    info.type = broadcast.type
    info.voiceUrl = broadcast.voiceUrl
    return info
}

/**
 * Field-for-field copy of a server promotion into the local model that getShopAllInfo stores.
 */
fun convertOnlinePromotionToPromotionInfo(promotion:OQWPromotionItem):PromotionInfo{
    val info = PromotionInfo()
    info.name = promotion.name
    info.shopName = promotion.shopName
    info.autoPrint = promotion.autoPrint
    info.beginTime = promotion.beginTime
    info.endTime = promotion.endTime
    info.condition = promotion.condition
    info.content = promotion.content
    info.promotionId = promotion.promotionId
    info.valid = promotion.valid
    info.addTime = promotion.addTime
    return info
}



/**
 * Sends a status change for one order together with the current queue-index list. In free-login
 * mode it returns null without sending. The index list is cleared only on a 2000 response whose
 * queueIndexSyncStatus is 1.
 */
fun updateQueueStatus(orderViewId:String,status:Int,updateTime:Long): MApiRequest<OQWUpdateQueueOrderResponse>? {
    if (HoraiInitApp.getInstance().isFreeLogin()){
        return null
    }

    val params = ArrayList<String>()
    params.add("orderviewid")
    params.add(orderViewId)
    params.add("status")
    params.add(status.toString())
    params.add("optime")
    params.add(updateTime.toString())
    params.add("queueindex")
    params.add(QueueDataService.getInstance().queueIndexListByType)

    // Snapshot taken before sending. If lastRecordIndexTime has moved by the time the reply
    // arrives, new indexes were recorded in the meantime, so the list is kept and they go out with
    // a later call.
    val lastSyncIndexTime = QueueDataService.getInstance().lastRecordIndexTime
    val request = BasicMApiRequest.mapiPost("http://mapi.queueapp.example/mapi/queue/updatequeueorder.oqw", OQWUpdateQueueOrderResponse.DECODER, *params.toTypedArray())
    mapiService().exec(request, object : ModelRequestHandler<OQWUpdateQueueOrderResponse>(){
        override fun onRequestFinish(req: MApiRequest<OQWUpdateQueueOrderResponse>?, result: OQWUpdateQueueOrderResponse?) {
            if(result != null && result.statusCode == 2000){
                //清空queueIndexList
                if(result.updateOrderResult!=null && result.updateOrderResult.queueIndexSyncStatus == 1 ){
                    if(lastSyncIndexTime == QueueDataService.getInstance().lastRecordIndexTime){
                        QueueDataService.getInstance().clearQueueIndexList()
                    }
                }
            }
        }
        override fun onRequestFailed(req: MApiRequest<OQWUpdateQueueOrderResponse>?, error: SimpleMsg?) {}
    })
    return request
}

/**
 * Posts an empty parameter list to clear the server's orders, ignoring both results and failures.
 * Returns null in free-login mode.
 */
fun clearQueueOrder(): MApiRequest<OQWResponse>? {
    if (HoraiInitApp.getInstance().isFreeLogin()){
        return null
    }

    val params = ArrayList<String>()


    val request = BasicMApiRequest.mapiPost("http://mapi.queueapp.example/mapi/queue/clearqueueorder.oqw", OQWResponse.DECODER, *params.toTypedArray())
    mapiService().exec(request, object : ModelRequestHandler<OQWResponse>(){
        override fun onRequestFinish(req: MApiRequest<OQWResponse>?, result: OQWResponse?) {

        }
        override fun onRequestFailed(req: MApiRequest<OQWResponse>?, error: SimpleMsg?) {}
    })
    return request
}




/**
 * Formats a queue number. When tableZeroSet is 1 the number is printed as is; otherwise 0 to 9 get
 * a leading zero. For example, 7 gives "07" with padding on and "7" with it off, while 12 and -3
 * are never padded.
 */
fun numberFormat(num:Int):String{
    return if(ShopConfigManager.getInstance().getConfigDetail().tableZeroSet == 1){
        "$num"
    }else {
        if (num < 0 || 9 < num) {
            "$num"
        } else {
            "0$num"
        }
    }
}

/**
 * Builds a JSON array of every table type from tableList, in list order, using the keys that
 * updateTableType sends.
 */
fun generateTableType(): JSONArray{
    val tableTypeList = TableDataService.getInstance().tableList
    val jsonArray = JSONArray()
    tableTypeList.map {
        return@map JSONObject()
            .put("tableName",it.tableName)
            .put("min",it.minPeople)
            .put("max",it.maxPeople)
            .put("type",it.type)
            .put("flag",it.flag)
            .put("customFlag",it.customFlag)
            .put("status",it.status)
    }.forEach {
        jsonArray.put(it)
    }
    return jsonArray
}

/**
 * Uploads the full table-type list. On a 2000 response it records table_type_sync_status 0 in the
 * common_config preferences and calls finishHandler. A network failure records 1 and calls
 * failHandler. A non-2000 reply also calls failHandler but leaves the stored flag unchanged.
 */
fun updateTableType(failHandler:()->Unit = {},finishHandler:()->Unit = {}): MApiRequest<OQWResponse> {
    val params = ArrayList<String>()
    params.add("tabletypelist")
    params.add(generateTableType().toString())


    val request = BasicMApiRequest.mapiPost("http://mapi.queueapp.example/mapi/queue/updatetabletype.oqw", OQWResponse.DECODER, *params.toTypedArray())
    mapiService().exec(request, object : ModelRequestHandler<OQWResponse>(){
        override fun onRequestFinish(req: MApiRequest<OQWResponse>?, result: OQWResponse?) {
            if(result != null && result.statusCode == 2000){
                app().getSharedPreferences("common_config", Context.MODE_PRIVATE).edit().putInt("table_type_sync_status",0).apply()
                finishHandler()
            }else{
                failHandler();
            }
        }
        override fun onRequestFailed(req: MApiRequest<OQWResponse>?, error: SimpleMsg?) {
            app().getSharedPreferences("common_config", Context.MODE_PRIVATE).edit().putInt("table_type_sync_status",1).apply()
            failHandler()
        }
    })
    return request
}


/**
 * Gate to run before editing table types. It returns true only when checkCanReset passes and
 * allAvailableList is empty, after calling confirmHandler. If checkCanReset fails, it calls
 * inQueueHandler, shows a toast when context is an Activity, and returns false. With available
 * entries it shows a dialog and returns false at once; the reset and confirmHandler run later only
 * if the user confirms, and cancelHandler runs otherwise.
 */
fun commonTableTypeCheck(inQueueHandler:()->Unit,cancelHandler:()->Unit,confirmHandler:()->Unit,context:Context): Boolean{
    if(!QueueDataService.getInstance().checkCanReset()){
        inQueueHandler()
        (context as? Activity)?.apply {
            shortToast(this ,"当前仍有排队号，无法编辑桌型")
        }

        return false;
    }else{
        if (QueueDataService.getInstance().allAvailableList.size > 0) {
            sendNovaCodeLog(TableTypeAddFragment::class.java,"resetQueue","clickRestQueue")
            CommonDialog("","编辑桌型后，将归零排队号，是否继续?",context).apply {
                setCancelButton("取消"){
                    cancelHandler()
                    dismiss()
                }
                setConfirmButton("继续"){
                    // The queue is reset before confirmHandler runs, so the handler sees the
                    // cleared queue.
                    QueueDataService.getInstance().resetQueue()
                    sendNovaCodeLog(TableTypeAddFragment::class.java,"resetQueue","confirmRestQueue")
                    confirmHandler();
                    dismiss()
                }
            }.show()
            return false
        } else {
            confirmHandler()
            return true
        }
    }
}

/**
 * Seeds the default table types and the default entry status only when the cached list exists and
 * is empty. A null or non-empty list is left alone.
 */
fun applyDefaultSettings(){
    val cachedTableTypeInfo = TableDataService.getInstance().tableList
    if(cachedTableTypeInfo != null && cachedTableTypeInfo.size == 0) {
        val defaultSettings = DefaultSettings()
        val defaultTableTypeInfoList = defaultSettings.getDefaultTableTypeInfoList()
        TableDataService.getInstance().updateTableList(defaultTableTypeInfoList)
        ShopConfigManager.getInstance().getInfoDetail().open =
            defaultSettings.getPaiduiEntryStatusCode()

    }
}

/**
 * Waits on execSync on the calling thread and posts UI feedback to handler. On status 2000 it
 * copies multiLoginSwitch into the config and returns the shop's online info. Code 1005 shows a
 * dialog with the server text, other codes show it as a toast, and a non-200 HTTP result shows a
 * fixed toast; all of these return null. Because of the cast, context must be an Activity on the
 * toast paths.
 */
fun getShopOnline(context: Context,shopId:Int,handler: Handler): OQWShopOnline?{
    val uri = Uri.parse("http://mapi.queueapp.example/mapi/queue/getshoponline.oqw")
    val url = uri.buildUpon().appendQueryParameter("shopid", "$shopId").build().toString()

    val request = BasicMApiRequest.mapiGet(url, CacheType.DISABLED, OQWShopOnlineResponse.DECODER)
    val result = mapiService().execSync(request)
    // HTTP 200 only means the call went through; the body's statusCode decides the outcome.
    if(result.statusCode() == 200){
        val response = (result.result() as DPObject).decodeToObject(
            OQWShopOnlineResponse.DECODER
        )
        when(response.statusCode) {
            2000 -> {
                ShopConfigManager.getInstance().getConfigDetail().isMultiLoginOpen =
                    (response.content as OQWShopOnline).multiLoginSwitch
                return (response.content as OQWShopOnline)
            }
            1005->{
                 handler.post {
                    handler.post {
                        val dialog = CommonDialog(context)
                        dialog.setTitle("提示")
                        dialog.setContent(response.errorDescription)
                        dialog.setIgnoreButton("知道了"){
                            dialog.dismiss()
                        }
                        dialog.show()
                    }
                }
            }
            else->{
                handler.post{
                    shortToast(context as Activity,response.errorDescription)
                }
            }
        }
    }else{
        handler.post{
            shortToast(context as Activity,"判断商户在线接口失败")
        }
    }

    return null
}

/**
 * Blocking call that opens the queue service. It returns (true, firstOpen) on status 2000. Any
 * other outcome posts a toast through handler and returns (false, false).
 */
fun openShopQueue(context: Context,handler: Handler):Pair<Boolean,Boolean>{
    val request = BasicMApiRequest.mapiPost("http://mapi.queueapp.example/mapi/queue/openshopqueuev2.oqw", OQWShopOpenResponse.DECODER)
    val result = mapiService().execSync(request)
    if(result.statusCode() == 200){
        val response = (result.result() as DPObject).decodeToObject(
            OQWShopOpenResponse.DECODER
        )
         if (response.statusCode == 2000) {
            return Pair(true , response.shopOpenMsg.firstOpen)
        }else{
            handler.post{
                shortToast(context as Activity,response.errorDescription)
            }
         }
    }else{
        handler.post{
            shortToast(context as Activity,"开通排队业务失败")
        }
    }
    return Pair(false,false)
}

/**
 * Blocking login check that returns true only for HTTP 200 with status 2000. A non-200 HTTP result
 * posts a toast, while a 200 with another status returns false without one.
 */
fun getLogin(context: Context,handler: Handler): Boolean{
    val request = BasicMApiRequest.mapiGet("http://mapi.queueapp.example/mapi/queue/getlogin.oqw", CacheType.DISABLED, OQWHeartbeatResponse.DECODER)
    val result = mapiService().execSync(request)
    if (result.statusCode() == 200) {
        val response = (result.result() as DPObject).decodeToObject(
            OQWHeartbeatResponse.DECODER
        )

        return response.statusCode == 2000
    } else {
        handler.post {
            shortToast(context as Activity,"系统异常")
        }
    }
    return false
}

/**
 * Blocking fetch of server orders. On status 2000 each order is imported through
 * convertOnlineQueueOrderToQueueInfo, which skips ids already stored, and true is returned. A
 * non-2000 reply shows its error as a toast, and a non-200 HTTP result returns false without one.
 */
fun getQueueOrder(context: Context,handler: Handler): Boolean {
    var result = false
    val request = BasicMApiRequest.mapiGet("http://mapi.queueapp.example/mapi/queue/getqueueorders.oqw", CacheType.DISABLED, OQWQueueOrderResponse.DECODER)
    val apiresult = mapiService().execSync(request)
    if (apiresult.statusCode() == 200) {
        val response = (apiresult.result() as DPObject).decodeToObject(
            OQWQueueOrderResponse.DECODER
        )

        if (response.statusCode == 2000) {
            result = true
            for (item in response.content) {
                convertOnlineQueueOrderToQueueInfo(item)
            }
        } else {
            handler.post {
                shortToast(context as Activity,response.errorDescription)
            }
        }
    }
    return result
}

/**
 * The two built-in broadcasts use broadcastIds -1 and -2. getShopAllInfo looks for these ids to
 * decide whether to prepend this list.
 */
fun getDefaultBroadcasts():List<BroadcastInfo>{
    val defaultBroadcastList = ArrayList<BroadcastInfo>()

    val defaultBroadcast1 = BroadcastInfo(0L, -1,1,"提前点餐语音提醒(默认)","亲爱的的顾客，为了节省您的等待时间，您可扫描排队小票上的二维码提前点餐呦",false,3,"broadcast1.mp3")
    defaultBroadcastList.add(defaultBroadcast1)
    val defaultBroadcast2 = BroadcastInfo(1L, -2,1,"扫码查看进程语音提醒(默认)","亲爱的的顾客，为了防止过号，您可扫描排队小票上的二维码，随时查看排队进程呦",false,3,"broadcast2.mp3")
    defaultBroadcastList.add(defaultBroadcast2)

    return defaultBroadcastList
}

/**
 * Fetches the app config, sending screentype 1 on big screens and 0 otherwise. A 2000 reply is
 * saved into ShopConfigManager before finishHandler receives its advertisingDetail, which may be
 * null. A non-2000 reply calls neither handler.
 */
fun getAppConfig(failHandler:()->Unit = {},finishHandler:(OQWAdvertisingDetail?)->Unit = {}): MApiRequest<*>? {
    val uri = Uri.parse("http://mapi.queueapp.example/mapi/queue/appconfig.oqw")
    val url = uri.buildUpon().appendQueryParameter("screentype",if(isBigScreen()) "1" else "0").build().toString()
    val request = BasicMApiRequest.mapiGet(url, CacheType.DISABLED, OQWAppConfigResponse.DECODER)
    mapiService().exec(request, object : ModelRequestHandler<OQWAppConfigResponse>(){
        override fun onRequestFinish(req: MApiRequest<OQWAppConfigResponse>?, result: OQWAppConfigResponse?) {
            if (result != null && result.statusCode == 2000) {
                ShopConfigManager.getInstance().saveAppConfig(result)
                finishHandler(result.advertisingDetail)
            }
        }
        override fun onRequestFailed(req: MApiRequest<OQWAppConfigResponse>?, error: SimpleMsg?) {
            failHandler()
        }
    })
    return request
}










/**
 * Builds per-table-type statistics for today, plus a final total row. Time windows are measured
 * from local midnight: type 1 covers 10:00 to 15:00, type 2 covers 15:00 to 24:00, and any other
 * type covers the whole day. Only entries for the current shopId are counted. Rates are integer
 * percentages and waits are whole minutes, both truncated.
 */
fun getTableNum(type:Int): MutableList<OQWTableData> {
    val items = mutableListOf<OQWTableData>()
    val tableTypeInfoList = TableDataService.getInstance().availableTableList
    //总计
    var allPickTableCount = 0
    var allPeopleCount = 0
    var allDinnerTableCount = 0
    var allDinnerPeopleCount = 0
    var allSkipTableCount = 0
    var allSkipPeopleCount = 0
    var allCancelTableCount = 0
    var allCancelPeopleCount = 0
    var allTotalTime = 0L
    var allOnlineTableCount = 0
    var allOnlinePeopleCount = 0
    var allOfflineTableCount = 0
    var allOfflinePeopleCount = 0



    // The default window is [midnight, midnight + 24 h); the when block below narrows it for types
    // 1 and 2.
    var startTime = QueueInfoDao.Properties.AddTime.ge(getTodayTime())
    var endTime = QueueInfoDao.Properties.AddTime.lt(getTodayTime()+24*60*60*1000)

    when(type)
    {
        1->{
            startTime = QueueInfoDao.Properties.AddTime.ge(getTodayTime()+10*60*60*1000)
            endTime = QueueInfoDao.Properties.AddTime.lt(getTodayTime()+15*60*60*1000)
        }
        2->{
            startTime = QueueInfoDao.Properties.AddTime.ge(getTodayTime()+15*60*60*1000)
            endTime = QueueInfoDao.Properties.AddTime.lt(getTodayTime()+24*60*60*1000)
        }
    }

    val shopId = QueueInfoDao.Properties.ShopId.eq(shopId)
    // Runs one query per available table type. The online and offline tallies are kept only for
    // the total row.
    tableTypeInfoList.forEach {
        val tableType = QueueInfoDao.Properties.TableType.eq(it.type)
        val queueList = queueInfoDao().queryBuilder().where(shopId,tableType,startTime,endTime).list()
        //当前桌型没有排队记录且status为0就跳过，不显示

        if(queueList.isEmpty() && it.status == 0)
            return@forEach
        val pickTableCount = queueList.size
        var totalTime = 0L;
        var peopleCount = 0;
        val tableName = it.tableName;

        queueList.forEach {
            peopleCount += it.peopleCount
            // Sources 1, 2, 5 and 7 count as offline; every other source counts as online.
            if(it.source == 1 || it.source == 2 || it.source == 5 || it.source == 7){
                allOfflineTableCount += 1
                allOfflinePeopleCount += it.peopleCount
            }else{
                allOnlineTableCount += 1
                allOnlinePeopleCount += it.peopleCount
            }
        }


        // Entries with status 5 feed the dinner figures and the wait time, which is mealTime minus
        // addTime in milliseconds.
        val dinnerQueueList = queueList.filter { it.status == 5 }

        var dinnerPeopleCount = 0
        dinnerQueueList.forEach {
            totalTime += "${it.mealTime}".toLong() - "${it.addTime}".toLong();
            dinnerPeopleCount += it.peopleCount
        }

        val dinnerTableCount = dinnerQueueList.size
        // Integer percent, truncated: 3 dinner entries out of 8 give 300 / 8 = 37.
        val dinnerRate = if(pickTableCount == 0) 0 else dinnerTableCount * 100 / pickTableCount


        // Status 6 feeds the skip figures and status 8 the cancel figures, each measured over the
        // same pick count.
        val skipPeopleQueueList = queueList.filter { it.status == 6 }
        var skipPeopleCount = 0
        skipPeopleQueueList.forEach {
            skipPeopleCount += it.peopleCount
        }
        val skipTableCount = skipPeopleQueueList.size
        val skipRate = if(pickTableCount == 0) 0 else skipTableCount * 100 / pickTableCount

        val cancelQueueList = queueList.filter { it.status == 8 }
        var cancelPeopleCount = 0
        cancelQueueList.forEach {
            cancelPeopleCount += it.peopleCount
        }
        val cancelTableCount = cancelQueueList.size
        val cancelRate = if(pickTableCount == 0) 0 else cancelTableCount * 100 / pickTableCount

        // A negative sum, which arises when mealTime precedes addTime, is clamped to 0 before
        // averaging.
        if(totalTime <= 0) totalTime = 0L
        // Converts milliseconds to minutes, then divides per table: 5,400,000 ms over 3 tables
        // gives 90 minutes / 3 = 30分钟.
        val averangeWaitTime = if(dinnerTableCount == 0) "0分钟" else "" + totalTime / 1000 / 60 / dinnerTableCount +"分钟"

        val data = getTableData(tableName,false,pickTableCount,dinnerTableCount,dinnerRate,skipTableCount,skipRate,averangeWaitTime,peopleCount,dinnerPeopleCount,skipPeopleCount,cancelTableCount,cancelRate,cancelPeopleCount,0,0,0,0 )

        items.add(data)

        allPickTableCount += pickTableCount
        allPeopleCount += peopleCount
        allDinnerTableCount += dinnerTableCount
        allDinnerPeopleCount += dinnerPeopleCount
        allSkipTableCount += skipTableCount
        allSkipPeopleCount += skipPeopleCount
        allCancelTableCount += cancelTableCount
        allCancelPeopleCount += cancelPeopleCount
        allTotalTime += totalTime
    }
    // Applies the same clamping and division to the totals across all types.
    val allAverageWaitTime = if(allDinnerTableCount == 0) "0分钟" else "" + (if( allTotalTime <= 0) 0L else allTotalTime ) / 1000 / 60 / allDinnerTableCount +"分钟"
    val allDinnerRate = if(allPickTableCount == 0) 0 else allDinnerTableCount * 100 / allPickTableCount
    val allSkipRate = if(allPickTableCount == 0) 0 else allSkipTableCount * 100 / allPickTableCount
    val allCancelRate = if(allCancelTableCount == 0) 0 else allCancelTableCount * 100 / allPickTableCount


    // The total row is the only one given online and offline counts, and passing isAll as true
    // makes getTableData show them.
    val data = getTableData("总计",true,allPickTableCount,allDinnerTableCount,allDinnerRate,allSkipTableCount,allSkipRate,allAverageWaitTime,allPeopleCount,allDinnerPeopleCount,allSkipPeopleCount,allCancelTableCount,allCancelRate,allCancelPeopleCount,allOnlineTableCount,allOnlinePeopleCount,allOfflineTableCount,allOfflinePeopleCount )

    items.add(data)
    return items
}

/**
 * Formats one statistics row as display lines. The order is: pick count, then the online and
 * offline lines only when isAll is true, then dinner, skip and cancel counts with their rates,
 * then the average wait. Each count line shows both tables and people, for example 8 tables with
 * 20 people.
 */
private fun getTableData(tableName:String,isAll:Boolean,pickTableCount:Int,dinnerTableCount:Int,dinnerRate:Int,skipTableCount:Int,skipRate:Int,averangeWaitTime:String,peopleCount:Int,dinnerPeopleCount:Int,skipPeopleCount:Int,cancelTableCount:Int,cancelRate:Int,cancelPeopleCount:Int,onlineTableCount:Int,onlinePeopleCount:Int,offlineTableCount:Int,offlinePeopleCount:Int):OQWTableData{
    val data = OQWTableData()

    data.tableName = tableName
    val list = mutableListOf<String>()
    val tableNum = String.format("取号桌数：%s(%s人)", pickTableCount, peopleCount)
    val onlineNum = String.format("线上取号总桌数：%s(%s人)", onlineTableCount, onlinePeopleCount)
    val offlineNum = String.format("线下取号总桌数：%s(%s人)", offlineTableCount, offlinePeopleCount)

    val dinnerNum = String.format("就餐桌数：%s(%s人)",  dinnerTableCount, dinnerPeopleCount)
    val dinnerRate = "就餐率：" + dinnerRate + "%"

    val skipNum = String.format("过号桌数：%s(%s人)",  skipTableCount, skipPeopleCount)
    val skipRate = "过号率：" + skipRate + "%"

    val cancelNum = String.format("取消桌数：%s(%s人)",  cancelTableCount, cancelPeopleCount)
    val cancelRate = "取消率：" + cancelRate + "%"


    val perTime = String.format("平均等待：%s", averangeWaitTime)
    list.add(tableNum)

    if(isAll){
        list.add(onlineNum)
        list.add(offlineNum)
    }

    list.add(dinnerNum)
    list.add(dinnerRate)
    list.add(skipNum)
    list.add(skipRate)
    list.add(cancelNum)
    list.add(cancelRate)
    list.add(perTime)


    data.content = list.toTypedArray()
    return data
}

/**
 * Builds the waiting-board JSON, one object per available table type. For a type with waiting
 * entries, it reports the first entry from queryInQueue as flag plus formatted number, together
 * with the waiting count; flag "A" with num 5 gives "A05" when zero padding is on. An empty type
 * shows "--", a count of 0 and the second colour.
 */
fun getQueueInfoList(): JSONArray {
    val whiteColor = "#0FFF32"
    val whiteColor2 = "#ffffff"
    val queueInfoListJson = JSONArray()
    val tableTypeInfoList = TableDataService.getInstance().availableTableList
    tableTypeInfoList.forEach {
        //查询当前列表等待中的数量
        val list:MutableList<QueueInfo> = QueueDataService.getInstance().queryInQueue(it.type)
        val waitNum = list.size
        val jsonQueue = JSONObject()
        if(list.size != 0){
            val queueInfo = list[0]
            val flagNum = "${queueInfo.flag}${numberFormat(queueInfo.num)}"
            jsonQueue.put("tableTypeName",queueInfo.tableTypeName)
            jsonQueue.put("peopleCountRange",String.format("%d-%d人",it.minPeople,it.maxPeople))
            if(waitNum <= 0){
                jsonQueue.put("queueNum","--")
                jsonQueue.put("statusColor",whiteColor)
            }else{
                jsonQueue.put("queueNum",flagNum)
                jsonQueue.put("statusColor",whiteColor)
            }
            jsonQueue.put("waitCount",waitNum)
        }else{
            jsonQueue.put("tableTypeName",it.tableName)
            jsonQueue.put("peopleCountRange",String.format("%d-%d人",it.minPeople,it.maxPeople))
            jsonQueue.put("queueNum","--")
            jsonQueue.put("statusColor",whiteColor2)
            jsonQueue.put("waitCount",0)
        }

        queueInfoListJson.put(jsonQueue)
    }
    return queueInfoListJson
}

/**
 * Returns local midnight of today in milliseconds. Formatting now as yyyy-MM-dd and parsing it
 * back drops the time of day in the default time zone, so 15:30 today becomes 00:00 today.
 */
@SuppressLint("SimpleDateFormat")
fun getTodayTime(): Long{
    val sdf = SimpleDateFormat("yyyy-MM-dd")
    val dateStr = sdf.format(Date())
    val date = sdf.parse(dateStr)
    return date.time
}

/**
 * Downloads the custom call-voice packages, returning null without sending when shopId is not
 * positive. On success it stores the package limit and replaces all local package rows, marking
 * each as downloaded if its files are complete. It then switches to the first enabled package and
 * disables the rest. With no enabled package, it falls back to the stored package id with
 * tableNoVoiceStatus 0.
 */
fun getCustomVoiceInfo(failHandler:()->Unit = {},finishHandler:()->Unit = {}): MApiRequest<OQWCallNoVoiceResponse>? {
    if(shopId <=0){
        return null
    }
    val request = BasicMApiRequest.mapiGet("http://mapi.queueapp.example/mapi/queue/getcallnovoice.oqw", CacheType.DISABLED, OQWCallNoVoiceResponse.DECODER)
    mapiService().exec(request,object : ModelRequestHandler<OQWCallNoVoiceResponse>(){
        override fun onRequestFinish(req: MApiRequest<OQWCallNoVoiceResponse>?, result: OQWCallNoVoiceResponse?) {
            if(result != null&& result.statusCode == 2000){
                //设置当前的可用定制化语音包的数量
                ShopConfigManager.getInstance().setCustomVoiceMaxSize(result.content.voicePacketCountLimit)

                //之后再更新定制化语音包的信息
                customVoiceInfoDao().deleteAll()
                // Serializes tableNoVoice by hand into an array string, putting a comma between
                // items but not after the last. Two details give "[d1,d2]", and none give "[]".
                result.content.voicePacket.forEach{ item ->
                    var tableNoStr = "["
                    item.voicePacketContent.tableNoVoice.forEachIndexed(){index:Int,detail:OQWTableNoVoiceDetail->
                        tableNoStr += detail.toJson()
                       if(index != item.voicePacketContent.tableNoVoice.size - 1) tableNoStr += ","
                    }
                    tableNoStr += "]"
                    // downloadComplete starts at 0. The row is inserted before the files are
                    // checked, then overwritten with the checked value.
                    val info = CustomVoiceInfo(item.voicePacketId.toLong(),item.voicePacketName,item.status,item.voicePacketContent.callNoInstruct.url,tableNoStr,0,item.voicePacketContent.tableNoVoiceStatus)


                    customVoiceInfoDao().insert(info)


                    val isComplete = QueueVoiceUtils.checkoutVoiceFilesComplete(item.voicePacketId.toLong())
                    info.downloadComplete = if(isComplete) 1 else 0
                    //覆盖一下
                    customVoiceInfoDao().insertOrReplace(info)
                }

                // Only packages with status 1 are considered. If the server enabled several, the
                // first in query order wins and the others are saved with status 0.
                val list = customVoiceInfoDao().queryBuilder().where(CustomVoiceInfoDao.Properties.Status.eq(1)).list()
                if(list != null && list.size > 0){
                    //切换到第一个启用的语音包
                    QueueVoicePlayerManager.getInstance().checkoutPackage(list[0].id,list[0].tableNoVoiceStatus)

                    //如果多个启用的状态，将其他的改为未选中
                    if(list.size > 1){
                        list.forEachIndexed(){key,value->
                            if(key > 0 && value.status == 1){
                                value.status = 0
                                customVoiceInfoDao().update((value))
                            }
                        }
                    }
                }else{
                    QueueVoicePlayerManager.getInstance().checkoutPackage(ShopConfigManager.getInstance().getCustomVoicePackageId(),0)
                }

                finishHandler()
            }else{
                failHandler()
            }

        }
        override fun onRequestFailed(req: MApiRequest<OQWCallNoVoiceResponse>?, error: SimpleMsg?) {
            failHandler()
        }
    })

    return request
}

/**
 * Tells the server which voice package is selected. Only status 2000 counts as success, and
 * nothing is stored locally.
 */
fun selectCustomVoice(id:Long,failHandler:()->Unit = {},finishHandler:()->Unit = {}){
    val params = ArrayList<String>()
    params.add("voicepacketid")
    params.add("${id}")

    val request = BasicMApiRequest.mapiPost("http://mapi.queueapp.example/mapi/queue/selectcallnovoice.oqw", OQWResponse.DECODER, *params.toTypedArray())
    mapiService().exec(request, object : ModelRequestHandler<OQWResponse>(){
        override fun onRequestFinish(req: MApiRequest<OQWResponse>?, result: OQWResponse?) {
            if(result != null && result.statusCode == 2000){
                finishHandler()
            }else{
                failHandler()
            }
        }
        override fun onRequestFailed(req: MApiRequest<OQWResponse>?, error: SimpleMsg?) {
            failHandler()
        }
    })

}

/**
 * Fetches one page of messages with the given filters, returning null in free-login mode.
 * finishHandler runs only on status 2000; other replies and network failures end without any
 * callback.
 */
fun getMessageList(pageNum:Int,pageSize:Int,type:Int,status:Int,finishHandler:(OQWMessageDetailResult)->Unit = {}): MApiRequest<*>? {
    if(HoraiInitApp.getInstance().isFreeLogin()){
        return null;
    }

    val uri = Uri.parse("http://mapi.queueapp.example/mapi/queue/getmessagelist.oqw")
    val url = uri.buildUpon().appendQueryParameter("pageNum","$pageNum")
        .appendQueryParameter("pageSize","$pageSize")
        .appendQueryParameter("type","$type")
        .appendQueryParameter("status","$status")
        .build().toString()

    val request = BasicMApiRequest.mapiGet(url, CacheType.DISABLED, OQWGetMessageListResponse.DECODER)
    mapiService().exec(request,object : ModelRequestHandler<OQWGetMessageListResponse>(){
        override fun onRequestFinish(req: MApiRequest<OQWGetMessageListResponse>?, result: OQWGetMessageListResponse?) {
            if(result != null&& result.statusCode == 2000){
                finishHandler(result.messageListDetailResult)
            }
        }
        override fun onRequestFailed(req: MApiRequest<OQWGetMessageListResponse>?, error: SimpleMsg?) {

        }
    })

    return request
}

/**
 * Copies the page metadata and each message into a PageInfo, keeping the server's order.
 */
fun convertMessagePage(oqwMessageDetailResult:OQWMessageDetailResult):PageInfo<MessageInfo?>{
    val pageInfo = PageInfo<MessageInfo?>()

    pageInfo.setTotal(oqwMessageDetailResult.total)
    pageInfo.setPageNum(oqwMessageDetailResult.pageNum)
    pageInfo.setTotalPage(oqwMessageDetailResult.totalPage)
    pageInfo.setPageSize(oqwMessageDetailResult.pageSize)

    val messageInfoList = mutableListOf<MessageInfo?>()
    oqwMessageDetailResult.messageList.forEach(){
        val messageInfo = MessageInfo()
        messageInfo.setId(it.messageId)
        messageInfo.setTitle(it.title)
        messageInfo.setContent(it.content)
        messageInfo.setStatus(it.status)
        messageInfo.setUrl(it.url)
        messageInfo.setType(it.type)
        messageInfo.setCreateTime(it.createTime)
        messageInfo.setAgainPushCount(it.againPushCount)

        messageInfoList.add(messageInfo)
    }
    pageInfo.setList(messageInfoList)

    return pageInfo
}

/**
 * Reports a message's new status together with its againPushCount. The reply is not used, and the
 * local MessageInfo is left unchanged.
 */
fun updateMessageStatus(messageInfo: MessageInfo,status:Int): MApiRequest<OQWResponse>{
    val params = ArrayList<String>()
    params.add("messageId")
    params.add(messageInfo.getId().toString())
    params.add("status")
    params.add(status.toString())
    params.add("againPushCount")
    params.add(messageInfo.getAgainPushCount().toString())
    val request = BasicMApiRequest.mapiPost("http://mapi.queueapp.example/mapi/queue/updatemessagestatus.oqw", OQWResponse.DECODER, *params.toTypedArray())
    mapiService().exec(request, object : ModelRequestHandler<OQWResponse>(){
        override fun onRequestFinish(req: MApiRequest<OQWResponse>?, result: OQWResponse?) {
            if(result != null && result.statusCode == 2000){

            }
        }
        override fun onRequestFailed(req: MApiRequest<OQWResponse>?, error: SimpleMsg?) {}
    })
    return request
}

/**
 * Requests a silent-login request code for this device. finish receives the code on status 2000
 * and "0" on status 1004. Other replies and network failures call nothing.
 */
fun getSilentAuthCode(snCode: String, deviceType: String,finish:(String) -> Unit = {}): MApiRequest<*> ?{
    val uri = Uri.parse("http://mapi.queueapp.example/mapi/queue/getsilentauthcode.oqw")
    val url = uri.buildUpon().appendQueryParameter("sncode",snCode).appendQueryParameter("deviceType",deviceType).build().toString()

    val request = BasicMApiRequest.mapiGet(url, CacheType.DISABLED, OQWSilentAuthCodeResponse.DECODER)
    mapiService().exec(request,object : ModelRequestHandler<OQWSilentAuthCodeResponse>(){
        override fun onRequestFinish(req: MApiRequest<OQWSilentAuthCodeResponse>?, result: OQWSilentAuthCodeResponse?) {
            if(result != null&& result.statusCode == 2000){
                finish(result.content.requestCode)
            }else if (result != null &&result.statusCode == 1004){
                finish("0")
            }
        }
        override fun onRequestFailed(req: MApiRequest<OQWSilentAuthCodeResponse>?, error: SimpleMsg?) {

        }
    })

    return request
}
/**
 * Exchanges the request and response codes for login details; finish runs only on status 2000.
 */
fun getSilentLoginAuth(snCode: String, deviceType: String, requestCode:String,responseCode:String,finish:(OQWSilentLoginDetail) -> Unit = {}): MApiRequest<OQWSilentLoginResponse>?{
    val params = ArrayList<String>()
    params.add("sncode")
    params.add(snCode)
    params.add("devicetype")
    params.add(deviceType)
    params.add("requestCode")
    params.add(requestCode)
    params.add("responsecode")
    params.add(responseCode)

    val request = BasicMApiRequest.mapiPost("http://mapi.queueapp.example/mapi/queue/silentloginauth.oqw", OQWSilentLoginResponse.DECODER, *params.toTypedArray())
    mapiService().exec(request, object : ModelRequestHandler<OQWSilentLoginResponse>(){
        override fun onRequestFinish(req: MApiRequest<OQWSilentLoginResponse>?, result: OQWSilentLoginResponse?) {
            if(result != null&& result.statusCode == 2000){
                finish(result.content)
            }
        }
        override fun onRequestFailed(req: MApiRequest<OQWSilentLoginResponse>?, error: SimpleMsg?) {}
    })
    return request
}

/**
 * finishHandler receives the shop's QR code URL on status 2000. Other replies and failures call
 * neither handler.
 */
fun getQrcodeUrl(failHandler:()->Unit,finishHandler:(String)->Unit): MApiRequest<*>?{
    val request = BasicMApiRequest.mapiGet("http://mapi.queueapp.example/mapi/queue/getqrcodeurl.oqw", CacheType.DISABLED, OQWShopQrCodeUrlResponse.DECODER)
    mapiService().exec(request, object : ModelRequestHandler<OQWShopQrCodeUrlResponse>(){
        override fun onRequestFinish(req: MApiRequest<OQWShopQrCodeUrlResponse>?, result: OQWShopQrCodeUrlResponse?) {
            if(result != null && result.statusCode == 2000){
               finishHandler(result.qrCodeUrl)
            }
        }
        override fun onRequestFailed(req: MApiRequest<OQWShopQrCodeUrlResponse>?, error: SimpleMsg?) {}
    })
    return request
}

/**
 * Blocking check of the queue service. On a reply with content, it saves the shop id and name
 * before returning. Any other outcome posts a toast through handler, so context must then be an
 * Activity, and returns (false, false). ArchiveException from decoding propagates to the caller.
 */
@Throws(ArchiveException::class)
fun getShopOpenQueue(context: Context?,handler: Handler):Pair<Boolean,Boolean>{
    val request = BasicMApiRequest.mapiGet("http://mapi.queueapp.example/mapi/queue/getshopopenqueue.oqw", CacheType.DISABLED, OQWShopOpenQueueResponse.DECODER)
    val result = mapiService().execSync(request)
    // Requires both HTTP 200 and a non-null body before decoding.
    if(result.statusCode() == 200 && result.result() != null){
        val response = (result.result() as DPObject).decodeToObject(
            OQWShopOpenQueueResponse.DECODER
        )
        if (response?.content != null) {
            ShopConfigManager.getInstance().setShopId(response.content.shopId)
            ShopConfigManager.getInstance().setShopName(response.content.shopName)
            //返回结果，第一个是接口请求是否成功，第二个是是否尚未开通排队业务
            return Pair<Boolean,Boolean>(true, !response.content.open)
        }
    }

    handler.post {
            shortToast(context as Activity, "系统异常，请检查网络重试")
    }
    return Pair<Boolean,Boolean>(false, false)
}
/**
 * Fetches queue statistics. finishHandler runs only on status 2000 with non-null content;
 * failHandler runs otherwise and on network failure. No request object is returned.
 */
fun getQueueStatics(failHandler:()->Unit,finishHandler:(OQWQueueStatisticsDetail)->Unit) {
    val request = BasicMApiRequest.mapiGet("http://mapi.queueapp.example/mapi/queue/getqueuestatistics.oqw", CacheType.DISABLED, OQWQueueStatisticsResponse.DECODER)
    mapiService().exec(request, object : ModelRequestHandler<OQWQueueStatisticsResponse>(){
        override fun onRequestFinish(req: MApiRequest<OQWQueueStatisticsResponse>?, result: OQWQueueStatisticsResponse?) {
            if(result != null && result.statusCode == 2000 && result.content != null){
                finishHandler(result.content)
            }else{
                failHandler()
            }
        }
        override fun onRequestFailed(req: MApiRequest<OQWQueueStatisticsResponse>?, error: SimpleMsg?) {
            failHandler()
        }
    })
}

/**
 * Loads coupons into CouponInfo objects in server order and passes couponCount alongside them. Any
 * non-success reply or null content calls failHandler.
 */
fun getCouponList(failHandler:()->Unit,finishHandler:(Int,ArrayList<CouponInfo>)->Unit): MApiRequest<*>? {
    val request = BasicMApiRequest.mapiGet("http://mapi.queueapp.example/mapi/queue/getcoupon.oqw", CacheType.DISABLED, OQWQueueCouponResponse.DECODER)
    mapiService().exec(request, object : ModelRequestHandler<OQWQueueCouponResponse>(){
        override fun onRequestFinish(req: MApiRequest<OQWQueueCouponResponse>?, result: OQWQueueCouponResponse?) {
            if(result != null && result.statusCode == 2000 && result.content != null){
                val list = ArrayList<CouponInfo>()
                result.content.queueCouponDetail.forEach {
                    list.add(CouponInfo(it.couponNo,it.couponId,it.peopleCount,it.userNickName,it.vipLevel,it.userTags ))
                }
                finishHandler(result.content.couponCount,list)
            }else{
                failHandler()
            }
        }
        override fun onRequestFailed(req: MApiRequest<OQWQueueCouponResponse>?, error: SimpleMsg?) {
            failHandler()
        }
    })
    return request
}

/**
 * Verifies a coupon by id, by number, or both; an id of 0 or an empty number is left out of the
 * request. With no network, failHandler gets a fixed message and null is returned before anything
 * is sent. Status 4005 gets its own message, and other failures pass the server or network text,
 * which may be null.
 */
fun verifyCoupon(id:Long,no:String,failHandler:(String?)->Unit,finishHandler:(OQWVerifyCouponDetail)->Unit): MApiRequest<OQWVerifyCouponResponse>? {
    if(!NetworkUtils.isNetworkAvailable()){
        failHandler("网络异常，请检查网络后重试")
        return null
    }
        val params = ArrayList<String>()
    if(id != 0L){
        params.add("couponid")
        params.add(id.toString())
    }
    if(!TextUtils.isEmpty(no)) {
        params.add("couponno")
        params.add(no)
    }

    val request = BasicMApiRequest.mapiPost("http://mapi.queueapp.example/mapi/queue/verifycoupon.oqw", OQWVerifyCouponResponse.DECODER, *params.toTypedArray())
    mapiService().exec(request, object : ModelRequestHandler<OQWVerifyCouponResponse>(){
        override fun onRequestFinish(req: MApiRequest<OQWVerifyCouponResponse>?, result: OQWVerifyCouponResponse?) {
            if(result != null && result.statusCode == 2000){
                finishHandler(result.content)
            }else if(result != null && result.statusCode == 4005){
                failHandler("查询不到此券或者为无效券")
            }else{
                failHandler(result?.errorDescription)
            }
        }
        override fun onRequestFailed(req: MApiRequest<OQWVerifyCouponResponse>?, error: SimpleMsg?) {
            failHandler(error?.content())
        }
    })
    return request
}

/**
 * Uses the shared updateshopconfig endpoint, where operatetype picks the action; 1080 here carries
 * the loop settings. Only broadcasts with isLooping set go into chosenItemIds, so if ids -1 and 7
 * loop among five items, only those two are sent. The caller's handler receives the response.
 */
fun updateBroadcastSetting(broadcasts:List<BroadcastInfo>, repeat:Int, interval:Int, objects: ModelRequestHandler<OQWResponse>): MApiRequest<OQWResponse>? {
    val params = ArrayList<String>()

    params.add("operatetype")
    params.add("1080")

    params.add("broadcastsetting")
    val broadcast = OQWBroadcastSetting()
    broadcast.repeat = repeat
    broadcast.repeatInterval = interval
    val chosenItemIdS = ArrayList<Int>()
    broadcasts.forEach{
       if(it.isLooping) chosenItemIdS.add(it.broadcastId)
    }
    broadcast.chosenItemIds = chosenItemIdS.toIntArray()
    params.add(broadcast.toJson())

    val request = BasicMApiRequest.mapiPost("http://mapi.queueapp.example/mapi/queue/updateshopconfig.oqw", OQWResponse.DECODER, *params.toTypedArray())
    mapiService().exec(request, objects)
    return request
}
/**
 * Same endpoint with operatetype 1200, carrying the skipdelay value as text.
 */
fun updateSkipDelaySetting(skipDelay:Int, objects: ModelRequestHandler<OQWResponse>): MApiRequest<OQWResponse>? {
    val params = ArrayList<String>()

    params.add("operatetype")
    params.add("1200")

    params.add("skipdelay")
    params.add(skipDelay.toString())

    val request = BasicMApiRequest.mapiPost("http://mapi.queueapp.example/mapi/queue/updateshopconfig.oqw", OQWResponse.DECODER, *params.toTypedArray())
    mapiService().exec(request, objects)

    return request
}

/**
 * Deletes by id only, using operatetype 1012; the other fields of the sent item stay at their
 * defaults.
 */
fun deleteBroadcastSetting(broadcastData:BroadcastInfo, objects: ModelRequestHandler<OQWResponse>): MApiRequest<OQWResponse>? {
    val params = ArrayList<String>()

    params.add("operatetype")
    params.add("1012")

    params.add("broadcastitem")
    val broadcast = OQWBroadcastItem()
    broadcast.broadcastId = broadcastData.broadcastId

    params.add(broadcast.toJson())

    val request = BasicMApiRequest.mapiPost("http://mapi.queueapp.example/mapi/queue/updateshopconfig.oqw", OQWResponse.DECODER, *params.toTypedArray())
    mapiService().exec(request, objects)
    return request
}

/**
 * Creates a broadcast with operatetype 1010 or edits one with 1011. The id is sent only for edits
 * where broadcastData is present. The value passed as voiceUrl goes into broadcastContent for type
 * 1 and into voiceUrl for type 2; other types send only the title and type.
 */
fun editBroadcastSetting(isCreate:Boolean,title:String,voiceUrl:String,broadcastData:BroadcastInfo?,type:Int, objects: ModelRequestHandler<OQWResponse>): MApiRequest<OQWResponse>? {
    val params = ArrayList<String>()


    params.add("operatetype")
    if(isCreate) params.add("1010")
    else params.add("1011")

    params.add("broadcastitem")
    val broadcast = OQWBroadcastItem()
    if(broadcastData != null && !isCreate) broadcast.broadcastId = broadcastData.broadcastId
    //按类型分别填入文字内容或音频地址

    if(type == 1) broadcast.broadcastContent = voiceUrl
    else if(type == 2) broadcast.voiceUrl = voiceUrl

    broadcast.broadcastTitle = title
    broadcast.type = type

    params.add(broadcast.toJson())

    val request = BasicMApiRequest.mapiPost("http://mapi.queueapp.example/mapi/queue/updateshopconfig.oqw", OQWResponse.DECODER, *params.toTypedArray())
    mapiService().exec(request, objects)
    return request
}

/**
 * Wraps one entry in a list for the batch push. An entry with an empty orderViewId is not pushed.
 */
fun pushNewOrder(info: QueueInfo) {
    if (!TextUtils.isEmpty(info.orderViewId)) {
        val dealList = ArrayList<QueueInfo>()
        dealList.add(info)
        pushNewOrder(dealList)
    }
}
/**
 * Uploads entries together with the last reset time and the current time, returning null for an
 * empty list. checkSyncTime runs before the payload is built. On status 2000, each returned
 * orderViewId has its local status and member flag overwritten.
 */
fun pushNewOrder(queueInfos:ArrayList<QueueInfo>):MApiRequest<OQWPushOrderResponse>?{
    if(queueInfos.size == 0) return null
    //享用新的单据推送逻辑之前，需要保证系统时间校准是没问题的
    SyncManager.checkSyncTime()

    val params = ArrayList<String>()
    params.add("orderlist")
    params.add(covertOrderListString(queueInfos))
    params.add("lastresettime")
    params.add(ShopConfigManager.getInstance().getLastResetTime().toString())
    // The key sent is optime, the same key updateQueueStatus uses.
    params.add("op"+"time")
    params.add(System.currentTimeMillis().toString())

    val request = BasicMApiRequest.mapiPost("http://mapi.queueapp.example/mapi/queue/pushqueueorder.oqw", OQWPushOrderResponse.DECODER, *params.toTypedArray())
    mapiService().exec(request, object : ModelRequestHandler<OQWPushOrderResponse>(){
        override fun onRequestFinish(req: MApiRequest<OQWPushOrderResponse>?, result: OQWPushOrderResponse?) {
            // The server's status wins, overwriting whatever the local entry held.
            if(result != null && result.statusCode == 2000 && result.syncOrderStatus != null){
                //需要更新本地的单据状态为店家最新元素
                if(result.syncOrderStatus.isNotEmpty()){
                    result.syncOrderStatus.forEach{
                        QueueDataService.getInstance().updateQueueOrderStatus(it.orderViewId,it.status,it.isMember)
                    }
                }
            }
        }
        override fun onRequestFailed(req: MApiRequest<OQWPushOrderResponse>?, error: SimpleMsg?) {}
    })
    return request
}

/**
 * Exposes the private normal interval; getTimeGapError below does the same for the shorter one,
 * and either can be assigned to timeGap.
 */
fun getTimeGapNormal(): Int{
    return TimeGapNormal
}

fun getTimeGapError(): Int{
    return TimeGapError
}

/**
 * Throttles heartbeat posts so type 1 is sent at most once per timeGap, and always on the first
 * call. With the 500000 ms gap, a call 400 s after the last send is skipped, while one 501 s after
 * it sends and resets lastStartTime.
 */
fun postDeviceInfoByBeatHeart(){
    if(lastStartTime == 0L || (System.currentTimeMillis() - lastStartTime) > timeGap){
        lastStartTime = System.currentTimeMillis()
        postDeviceInfo(1)
    }
}

/**
 * Runs a ping first and builds the report inside its callback, so nothing is sent until the ping
 * finishes. Type 3 sends the serial number and account identity. Other types send push-tunnel
 * state, network type, ping loss and average, and battery level where available. The reply is
 * ignored.
 */
fun postDeviceInfo(type:Int){
    PingUtils.pingAsync(object : PingUtils.IPing {
        override fun onResult(it: PingResult) {
            val params = ArrayList<String>()

            params.add("type")
            params.add(type.toString())

            if(type == 3){
                params.add("sn")
                params.add(getSerialNumber())
                params.add("accountId")
                params.add(HoraiInitApp.getInstance().getUserAccountId().toString())
                params.add("accountName")
                params.add(HoraiInitApp.getInstance().getUserAccountName())
            }else{

                params.add("pushConnection")
                params.add(if (SharkPush.tunnelStatus() == 10000) "true" else "false")
                params.add("networkType")
                params.add(com.dianping.util.NetworkUtils.getNetworkType(app()))
                params.add("pingConnectRate")
                params.add(it.getPackageLoss())
                params.add("pingConnectTime")
                params.add(it.getAvg())
                params.add("appIsActive")
                params.add("true")
                // Battery capacity is read only on API 21 and above. Any error there leaves out
                // soc instead of stopping the report.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //5.0 以上
                    try {
                        val mBatteryManager = HoraiInitApp.getApplication()
                            .getSystemService(Context.BATTERY_SERVICE) as BatteryManager
                        val mSOC = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
                        params.add("soc")
                        params.add(mSOC.toString())
                    } catch (e: Exception) {
                    }
                }
            }


            val request = BasicMApiRequest.mapiPost("http://mapi.queueapp.example/mapi/queue/queuedeviceinfo.oqw", OQWResponse.DECODER, *params.toTypedArray())
            mapiService().exec(request, object : ModelRequestHandler<OQWResponse>() {
                override fun onRequestFinish(req: MApiRequest<OQWResponse>?, result: OQWResponse?) {}
                override fun onRequestFailed(req: MApiRequest<OQWResponse>?, error: SimpleMsg?) {}
            })
        }
    })
}

/**
 * Requests the multi-login config for clientShopId; the caller's handler receives the reply.
 */
fun getMultiLoginCfg(handler: ModelRequestHandler<OQWMultiLoginCfgReponse>){
    val params = ArrayList<String>()
    params.add("shopId")
    params.add("${ShopConfigManager.getInstance().clientShopId}")

    val request = BasicMApiRequest.mapiPost("http://mapi.queueapp.example/mapi/queue/getmultilogincfg.oqw",
        OQWMultiLoginCfgReponse.DECODER, *params.toTypedArray()
    )
    mapiService().exec(request, handler)
}

/**
 * Registers this device's local IP as masterip. Returns null without sending for client logins or
 * when no local IP is found. The reply is ignored.
 */
fun updatemultilogincfg():MApiRequest<OQWResponse>?{
    var request:MApiRequest<OQWResponse>?=null
    //如果是观察者身份，就不用执行多机数据同步
    if(!ShopConfigManager.getInstance().isClientLogin()){
        val params = ArrayList<String>()
        var localip = NetworkUtils.getlocalip()
        if(localip == null) localip = ""

        if(!TextUtils.isEmpty(localip)) {
            params.add("masterip")
            params.add(localip)

            request = BasicMApiRequest.mapiPost("http://mapi.queueapp.example/mapi/queue/updatemultilogincfg.oqw",
                OQWResponse.DECODER, *params.toTypedArray()
            )
            mapiService().exec(request, object : ModelRequestHandler<OQWResponse>() {
                override fun onRequestFinish(req: MApiRequest<OQWResponse>?, result: OQWResponse?) {

                }

                override fun onRequestFailed(
                    req: MApiRequest<OQWResponse>?,
                    error: SimpleMsg?
                ) {
                }
            })
        }
    }
    return request;
}

/**
 * Fetches all shop info, returning null when shopId is not positive. On status 2000, saving runs
 * as one event on SingleBackService in this order: shop config, then MakeZeroService, then the
 * promotions table, then the broadcasts. finishHandler is called inside that event after saving,
 * not on the network callback.
 */
fun getShopAllInfo(failHandler:()->Unit = {},finishHandler:(OQWShopInfoAllResponse)->Unit = {}): MApiRequest<OQWShopInfoAllResponse>?{
    if(shopId <=0){
        return null
    }
    val request = BasicMApiRequest.mapiGet("http://mapi.queueapp.example/mapi/queue/getshopinfoall.oqw", CacheType.DISABLED, OQWShopInfoAllResponse.DECODER)
    mapiService().exec(request,object : ModelRequestHandler<OQWShopInfoAllResponse>(){
        override fun onRequestFinish(req: MApiRequest<OQWShopInfoAllResponse>?, result: OQWShopInfoAllResponse?) {
            if(result != null&& result.statusCode == 2000){
                SingleBackService.getInstance().handleEvent(Runnable {
                    //保存shopconfig
                    ShopConfigManager.getInstance().saveShopConfig(result);
                    MakeZeroService.getInstance().updateInfo()
                    //保存优惠信息
                    promotionInfoDao().deleteAll()
                    val promotionList = ArrayList<PromotionInfo>()
                    result.oQWPromotionDetail.promotionList.forEach {
                        promotionList.add(convertOnlinePromotionToPromotionInfo(it))
                    }
                    // The rows were deleted just above, so this transactional insert leaves
                    // exactly the server's promotions.
                    promotionInfoDao().insertInTx(promotionList)

                    val broadcastList = ArrayList<BroadcastInfo>()
                    // A null broadcast list leaves the stored broadcasts untouched. A non-null
                    // list, even an empty one, replaces them.
                    if(result.oQWShopConfigDetail.broadcastList != null){

                        broadcastInfoDao().deleteAll()
                        result.oQWShopConfigDetail.broadcastList.forEach {
                            broadcastList.add(convertOnlineBroadcastToBroadcastInfo(it))
                        }
                        // If neither default id -1 nor -2 came back, both defaults are put at the
                        // front. An empty list therefore ends up holding just the two defaults.
                        var hasDefaultBroadcast = false

                        for( item in broadcastList){
                            if(item.broadcastId == -1 || item.getBroadcastId() == -2) {
                                hasDefaultBroadcast = true
                                break
                            }
                        }
                        if(!hasDefaultBroadcast){

                            if(broadcastList.isEmpty()){
                                broadcastList.addAll(getDefaultBroadcasts())
                            }else{
                                broadcastList.addAll(0,getDefaultBroadcasts())
                            }
                        }


                        // Marks a broadcast as looping when its id is among chosenItemIds.
                        // Unmatched items keep the value they were built with.
                        if(result?.oQWShopConfigDetail?.broadcastSetting != null){
                            for (item in broadcastList){
                                result?.oQWShopConfigDetail?.broadcastSetting?.chosenItemIds?.forEach(){
                                    if(item.getBroadcastId() == it){
                                        item.isLooping = true
                                    }
                                }
                            }
                        }
                        broadcastInfoDao().insertOrReplaceInTx(broadcastList)
                    }

                    finishHandler(result)
                })
            }else{
                failHandler()
            }
        }
        override fun onRequestFailed(req: MApiRequest<OQWShopInfoAllResponse>?, error: SimpleMsg?) {
            failHandler()
        }
    })

    return request
}

/**
 * Concatenates the recommendation labels for display, each followed by two spaces, after a fixed
 * "。" plus five-space prefix. Labels a and b give "。     a  b  ". With no labels, only the prefix
 * is returned.
 */
fun getQueueRecommand():String{
    val queueShopRecommandInfo = ShopConfigManager.getInstance().getShopRecommandInfo()

    val sb = StringBuilder()
    if(queueShopRecommandInfo.shopRecommandLables != null){
        queueShopRecommandInfo.shopRecommandLables.forEach{
            sb.append(it)
            sb.append("  ")
        }
    }
    return "。     "+sb.toString()
}

/**
 * Returns true when any of the four recommendation lists is non-null and non-empty.
 */
fun hasDPContent():Boolean{
    val queueShopRecommandInfo = ShopConfigManager.getInstance().getShopRecommandInfo()

    var hasDPContent = false;
    if(queueShopRecommandInfo.shopSpecialDishes != null && queueShopRecommandInfo.shopSpecialDishes.isNotEmpty()){
        hasDPContent = true
    }
    if(queueShopRecommandInfo.userRecommandDishes != null && queueShopRecommandInfo.userRecommandDishes.isNotEmpty()){
        hasDPContent = true
    }
    if(queueShopRecommandInfo.userReviewList != null && queueShopRecommandInfo.userReviewList.isNotEmpty()){
        hasDPContent = true
    }
    if(queueShopRecommandInfo.shopRecommandLables != null && queueShopRecommandInfo.shopRecommandLables.isNotEmpty()){
        hasDPContent = true
    }
    return hasDPContent
}

/**
 * Fetches statistics for the date and time range in param, returning null in free-login mode.
 * failHandler receives the server error text or the network message, and either may be null.
 */
fun getQueueStatisticalData(param: StatisticalDataParam,failHandler:(String?)->Unit = {},finishHandler:(OQWStatisticalDataResponse)->Unit = {}): MApiRequest<*>?{
    if(HoraiInitApp.getInstance().isFreeLogin()){
        return null;
    }

    val uri = Uri.parse("http://mapi.queueapp.example/mapi/queue/queuestatisticaldata.oqw")
    val url = uri.buildUpon()
        .appendQueryParameter("begindate",param.getBegindate())
        .appendQueryParameter("enddate",param.getEnddate())
        .appendQueryParameter("type",param.getType().toString())
        .appendQueryParameter("starttime",param.getStarttime())
        .appendQueryParameter("endtime",param.getEndtime())

        .build().toString()

    val request = BasicMApiRequest.mapiGet(url, CacheType.DISABLED, OQWStatisticalDataResponse.DECODER)
    mapiService().exec(request,object : ModelRequestHandler<OQWStatisticalDataResponse>(){
        override fun onRequestFinish(req: MApiRequest<OQWStatisticalDataResponse>?, result: OQWStatisticalDataResponse?) {
            if(result != null&& result.statusCode == 2000){
                finishHandler(result)
            }else{
                failHandler(result?.errorDescription)
            }
        }
        override fun onRequestFailed(req: MApiRequest<OQWStatisticalDataResponse>?, error: SimpleMsg?) {
            failHandler(error?.content())
        }
    })

    return request
}

/**
 * On status 2000, finishHandler receives the reply's errorDescription text. A non-2000 reply calls
 * neither handler, and a network failure calls failHandler.
 */
fun applyDpOpen(failHandler:()->Unit,finishHandler:(String)->Unit): MApiRequest<*>?{
    val request = BasicMApiRequest.mapiGet("http://mapi.queueapp.example/mapi/queue/applydpopen.oqw", CacheType.DISABLED, OQWResponse.DECODER)
    mapiService().exec(request, object : ModelRequestHandler<OQWResponse>(){
        override fun onRequestFinish(req: MApiRequest<OQWResponse>?, result: OQWResponse?) {
            if(result != null && result.statusCode == 2000){
               finishHandler(result.errorDescription)
            }
        }
        override fun onRequestFailed(req: MApiRequest<OQWResponse>?, error: SimpleMsg?) {
            failHandler()
        }
    })
    return request
}

@Synchronized
fun getSortedAllListSyncCache(tvConnectInfo: TVConnectInfo?, callback: ValueCallback<List<MediaInfo>>?) {


    getEcomMediaList(tvConnectInfo, {
        getSortedAllList(tvConnectInfo,callback)
    },{
        getSortedAllList(tvConnectInfo, callback)
    })
}

/**
 * Builds the playlist on a new thread. Network and TV media are merged in a HashSet, so duplicates
 * collapse by MediaInfo equality. Deleted media are then removed, the rest is sorted by
 * displayName, and recoverOrder reapplies saved positions. callback runs on the main looper. The
 * lock is released once the thread starts, so two calls can build at the same time.
 */
@Synchronized
fun getSortedAllList(tvConnectInfo: TVConnectInfo?, callback: ValueCallback<List<MediaInfo>>?) {
    Thread(Runnable {
        val set = HashSet<MediaInfo>()
        // A null tvConnectInfo or a null list contributes nothing; with both sources missing,
        // callback receives an empty list.
        set.addAll(if (tvConnectInfo != null && tvConnectInfo.netMediaList != null) tvConnectInfo.netMediaList else ArrayList<MediaInfo>())
        set.addAll(if (tvConnectInfo != null && tvConnectInfo.getTvMedias() != null && tvConnectInfo.getTvMedias().getMediaInfos() != null) tvConnectInfo.getTvMedias().getMediaInfos() else ArrayList<MediaInfo>())

        //读取删除的文件列表
        val allMedia = set.toMutableList()
        val delFileList: List<MediaInfo>? = tvConnectInfo?.loadDeletedMediaList()
        if (delFileList != null) {
            // removeAll also matches deleted entries by MediaInfo equality.
            allMedia.removeAll(delFileList)
        }


        // compareValues orders a null displayName before any non-null one.
        Collections.sort(allMedia, Comparator<MediaInfo> { first, second ->
            compareValues(first.displayName, second.displayName)
        })
        // Passing useListOrder as false keeps saved positions whenever any exist. Only when
        // nothing is saved does numbering follow this sorted order.
        recoverOrder(tvConnectInfo, allMedia, false)
        val handler = Handler(Looper.getMainLooper())
        handler.post(Runnable {
            callback?.onReceiveValue(allMedia)
        })
    }).start()
}


/**
 * Fetches the shop's media. A null or empty list is reported through failHandler, the same way as
 * a network failure.
 */
@Synchronized
fun requestEcomMediaList(failHandler:()->Unit,finishHandler:(List<OQWMediaDo>)->Unit): MApiRequest<*>?{
    val request = BasicMApiRequest.mapiGet("http://mapi.queueapp.example/mapi/queue/getmedialist.oqw", CacheType.DISABLED, OQWShopMediaResponse.DECODER)
    mapiService().exec(request, object : ModelRequestHandler<OQWShopMediaResponse>(){
        override fun onRequestFinish(req: MApiRequest<OQWShopMediaResponse>?, result: OQWShopMediaResponse?) {
            if(result != null && result.mediaList != null && result.mediaList.isNotEmpty()){
                finishHandler(result.mediaList.asList())
            }else{
                failHandler()
            }
        }
        override fun onRequestFailed(req: MApiRequest<OQWShopMediaResponse>?, error: SimpleMsg?) {
            failHandler()
        }
    })
    return request
}


/**
 * Converts the fetched media into tvConnectInfo.netMediaList, replacing its previous contents. The
 * extension is taken from the last dot of the URL and appended to the name, so name "promo" with a
 * URL ending ".mp4" gives "promo.mp4". Server type 1 becomes MediaInfo kind 2 and type 2 becomes
 * kind 1; other types are dropped. A null tvConnectInfo makes the success path do nothing.
 */
@Synchronized
fun getEcomMediaList(tvConnectInfo: TVConnectInfo?,failHandler:()->Unit,finishHandler:(List<MediaInfo>)->Unit){
    requestEcomMediaList(failHandler, finishHandler={ oqwMedias->
        if (tvConnectInfo != null) {

            if(tvConnectInfo.netMediaList == null) tvConnectInfo.netMediaList = ArrayList<MediaInfo>()
            else tvConnectInfo.netMediaList.clear()


            if(oqwMedias.isNotEmpty()){

                oqwMedias.forEach { oqwMedia->
                    val meterial = oqwMedia.url

                    val ext = meterial.substring(meterial.lastIndexOf("."))

                    if(oqwMedia.type == 1){

                        tvConnectInfo.netMediaList.add(MediaInfo(2,oqwMedia.name+ext, oqwMedia.url))
                    }else if(oqwMedia.type == 2){
                        tvConnectInfo.netMediaList.add(MediaInfo(1,oqwMedia.name+ext, oqwMedia.url))

                    }
                }

                finishHandler(if(tvConnectInfo.netMediaList == null) ArrayList<MediaInfo>() else tvConnectInfo.netMediaList)
            }else{
                finishHandler(if(tvConnectInfo.netMediaList == null) ArrayList<MediaInfo>() else tvConnectInfo.netMediaList)
            }
        }
    })
}



/**
 * Assigns play order. With no saved orders, or when useListOrder is true, positions follow the
 * list as 0, 1, 2 and so on, and that map is saved. Otherwise each media item whose displayName is
 * saved takes its saved position, and the saved map is kept as is. For example, saved {a:2, b:0}
 * on list [a, b, c] sets a to 2 and b to 0 and leaves c unchanged. The map is saved and returned
 * either way.
 */
@Synchronized
fun recoverOrder(
    tvConnectInfo: TVConnectInfo?,
    mediaList: List<MediaInfo>,
    useListOrder: Boolean
): HashMap<String, Int> {
    val lastOrders: HashMap<String, Int>? = tvConnectInfo?.loadOrder()

    var newOrders = HashMap<String, Int>()
    if (lastOrders == null || lastOrders.isEmpty() || useListOrder) {
        var i = 0
        for (meida in mediaList) {
            meida.order = i
            newOrders[meida.displayName] = i
            i++
        }
    } else {
        //原有的顺序复用
        for (meida in mediaList) {
            for (ordName in lastOrders.keys) {
                if (TextUtils.equals(meida.displayName, ordName)) {
                    meida.order = lastOrders[ordName]!!
                }
            }
        }
        newOrders = lastOrders
    }
    tvConnectInfo?.saveOrders(newOrders)
    return newOrders

}
