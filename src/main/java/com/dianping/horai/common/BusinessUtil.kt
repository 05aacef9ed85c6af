/*
 * Collects the queue app's server calls and local data helpers. Most functions build a GET or POST
 * request to a queue endpoint, run it through HoraiServiceManager.mapiService() and pass the
 * decoded response to caller lambdas or a supplied ModelRequestHandler. Some also store results in
 * ShopConfigManager, PromotionManager, AuthorityLeaveManager, queueInfoDao or broadcastInfoDao.
 * Functions that build their own POST parameters put them in one flat list of alternating keys and
 * values, spread into mapiPost. Many calls return null first when the global shopId is 0 or the
 * device is a client login. The local helpers convert server models, compute today's per-table
 * queue statistics, merge TV media lists and drive meal-ticket printing.
 */
package com.dianping.horai.common

import android.annotation.SuppressLint
import android.net.Uri
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.webkit.ValueCallback
import com.dianping.dataservice.mapi.BasicMApiRequest
import com.dianping.dataservice.mapi.CacheType
import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.dataservice.mapi.ModelRequestHandler
import com.dianping.horai.base.HoraiInitApp
import com.dianping.horai.base.dataservice.TableDataService
import com.dianping.horai.base.initapplication.AppContext
import com.dianping.horai.base.manager.HoraiAccountManager
import com.dianping.horai.base.manager.HoraiServiceManager
import com.dianping.horai.base.manager.PromotionManager
import com.dianping.horai.base.manager.SingleBackService
import com.dianping.horai.base.manager.authority.AuthorityLeaveManager
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.mapimodel.OQWAdvertisingDetail
import com.dianping.horai.base.mapimodel.OQWAppConfigResponse
import com.dianping.horai.base.mapimodel.OQWBroadcastItem
import com.dianping.horai.base.mapimodel.OQWBroadcastSetting
import com.dianping.horai.base.mapimodel.OQWCallNoVoiceResponse
import com.dianping.horai.base.mapimodel.OQWCouponDetail
import com.dianping.horai.base.mapimodel.OQWDealWriteOffResponse
import com.dianping.horai.base.mapimodel.OQWGetMessageListResponse
import com.dianping.horai.base.mapimodel.OQWMediaDo
import com.dianping.horai.base.mapimodel.OQWMessageDetailResult
import com.dianping.horai.base.mapimodel.OQWMultiLoginCfgReponse
import com.dianping.horai.base.mapimodel.OQWQueueCouponResponse
import com.dianping.horai.base.mapimodel.OQWQueueStatisticsDetail
import com.dianping.horai.base.mapimodel.OQWQueueStatisticsResponse
import com.dianping.horai.base.mapimodel.OQWResponse
import com.dianping.horai.base.mapimodel.OQWShopAuthorityResponse
import com.dianping.horai.base.mapimodel.OQWShopCouponResponse
import com.dianping.horai.base.mapimodel.OQWShopInfoAllResponse
import com.dianping.horai.base.mapimodel.OQWShopMediaResponse
import com.dianping.horai.base.mapimodel.OQWShopOpenQueueResponse
import com.dianping.horai.base.mapimodel.OQWShopQrCodeUrlResponse
import com.dianping.horai.base.mapimodel.OQWStatisticalDataResponse
import com.dianping.horai.base.mapimodel.OQWTableData
import com.dianping.horai.base.mapimodel.OQWTimePeriodConfig
import com.dianping.horai.base.mapimodel.OQWTimePeriodTemplate
import com.dianping.horai.base.mapimodel.OQWTimePeriodTemplateResponse
import com.dianping.horai.base.mapimodel.OQWTvTmplConfig
import com.dianping.horai.base.mapimodel.OQWTvTmplConfigDetail
import com.dianping.horai.base.mapimodel.OQWTvTmplConfigDetailResponse
import com.dianping.horai.base.mapimodel.OQWTvTmplConfigListResponse
import com.dianping.horai.base.mapimodel.OQWVerifyCouponDetail
import com.dianping.horai.base.mapimodel.OQWVerifyCouponResponse
import com.dianping.horai.base.mapimodel.StatisticalDataParam
import com.dianping.horai.base.model.BroadcastInfo
import com.dianping.horai.base.model.CouponInfo
import com.dianping.horai.base.model.DealPrinterData
import com.dianping.horai.base.model.MediaInfo
import com.dianping.horai.base.model.MessageInfo
import com.dianping.horai.base.model.PageInfo
import com.dianping.horai.base.model.PrinterMealInfo
import com.dianping.horai.base.model.PromotionInfo
import com.dianping.horai.base.model.PromotionPrinterData
import com.dianping.horai.base.model.IQueueOrderInfo
import com.dianping.horai.base.model.QueueInfo
import com.dianping.horai.base.model.QueueInfoDao
import com.dianping.horai.base.printer.IHoraiPrintCallback
import com.dianping.horai.base.utils.broadcastInfoDao
import com.dianping.horai.base.utils.convertOnlinePromotionToPromotionInfo
import com.dianping.horai.base.utils.currentTimeMillis
import com.dianping.horai.base.utils.isBigScreen
import com.dianping.horai.base.utils.numberFormat
import com.dianping.horai.utils.NetworkUtils
import com.dianping.horai.utils.numberFormat
import com.dianping.horai.base.utils.queueInfoDao
import com.dianping.horai.base.utils.shopId
import com.dianping.horai.base.view.CommonDialog
import com.dianping.horai.base.view.HoraiToastUtil
import com.dianping.horai.old.TVConnectInfo
import com.dianping.model.SimpleMsg
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date

/**
 * Repairs queue records whose Available is 0 and whose ShopId column equals the empty string. When
 * shopId is not 0, each record is stamped with it and written back with insertOrReplace; otherwise
 * each record is deleted by key. An empty query result returns at once, without touching the DAO
 * again.
 */
fun addShopIdToQueueInfo() {
    val where = queueInfoDao().queryBuilder()
        .where(QueueInfoDao.Properties.Available.eq(0), QueueInfoDao.Properties.ShopId.eq("")).list()
    if (where.size == 0) return
    if (shopId!=0) {
        for (info in where) {
            info.shopId = shopId
            queueInfoDao().insertOrReplace(info)
        }
    } else {
        for (info in where) {
            queueInfoDao().deleteByKey(info.id)
        }
    }
}

/**
 * Copies an OQWBroadcastItem into a local BroadcastInfo field by field. The nested timePeriod
 * object is stored as a JSON string from the shared Gson instance; when it is null, the
 * BroadcastInfo keeps its constructor default.
 */
fun convertOnlineBroadcastToBroadcastInfo(broadcast: OQWBroadcastItem): BroadcastInfo {
    val broadcastInfo = BroadcastInfo()
    broadcastInfo.broadcastId = broadcast.broadcastId
    broadcastInfo.title = broadcast.broadcastTitle
    broadcastInfo.content = broadcast.broadcastContent
    broadcastInfo.repeat = broadcast.repeat
    broadcastInfo.repeatInterval = broadcast.repeatInterval
    broadcastInfo.status = broadcast.status
    broadcastInfo.type = broadcast.type
    broadcastInfo.voiceUrl = broadcast.voiceUrl
    broadcastInfo.volume = broadcast.volume
    if (broadcast.timePeriod != null) {
        broadcastInfo.timePeriod = AppContext.getGson().toJson(broadcast.timePeriod)
    }
    return broadcastInfo
}

/**
 * Builds the two fixed built-in broadcast entries. getShopAllInfo matches server items of type 3
 * against their broadcastId written as text. A new list is created on each call, so callers may
 * change the returned entries freely.
 */
fun getDefaultBroadcasts(): MutableList<BroadcastInfo> {
    val list = arrayListOf<BroadcastInfo>()
    list.add(BroadcastInfo(0, -1, 1, "提前点餐语音提醒(默认)", "亲爱的的顾客，为了节省您的等待时间，您可扫描排队小票上的二维码提前点餐呦", false, 3, "broadcast1.mp3"))
    list.add(BroadcastInfo(1, -2, 1, "扫码查看进程语音提醒(默认)", "亲爱的的顾客，为了防止过号，您可扫描排队小票上的二维码，随时查看排队进程呦", false, 3, "broadcast2.mp3"))
    return list
}

fun getAppConfig(failHandler: () -> Unit = {}, finishHandler: (OQWAdvertisingDetail) -> Unit = {}) : MApiRequest<*>? {
    val builder = Uri.parse("http://mapi.queue.example/mapi/queue/appconfig.oqw").buildUpon()
    // screentype is 1 on a big screen and 0 otherwise, so the server receives the kind of display
    // in the query string.
    builder.appendQueryParameter("screentype", if (isBigScreen()) "1" else "0")
    var request: MApiRequest<OQWAppConfigResponse>? = null
    val url = builder.build().toString()
    request = BasicMApiRequest.mapiGet(url, CacheType.DISABLED, OQWAppConfigResponse.DECODER)
    // When mapiService() returns null, the request is still built and returned but never executed,
    // and neither handler runs.
    val service = HoraiServiceManager.mapiService()
    if (service != null) {
        service.exec(request, object : ModelRequestHandler<OQWAppConfigResponse>() {
            override fun onRequestFailed(req: MApiRequest<OQWAppConfigResponse>?, error: SimpleMsg?) {
                failHandler.invoke()
            }

            override fun onRequestFinish(req: MApiRequest<OQWAppConfigResponse>?, result: OQWAppConfigResponse?) {
                // Only a non-null result with statusCode 2000 is used. The config is saved into
                // ShopConfigManager before finishHandler receives the advertising detail, so the
                // handler already sees the new config.
                if (result != null && result.statusCode == 2000) {
                    ShopConfigManager.getInstance().saveAppConfig(result)
                    finishHandler(result.advertisingDetail)
                }
            }
        })
    }
    return request
}

/**
 * Builds today's statistics rows: one OQWTableData per available table type plus a final 总计 row.
 * Each table type gets its own query filtered by shop, table type and an AddTime window. Within
 * the results, status 5 counts as dined, 6 as skipped and 8 as cancelled. Rates are truncated
 * integer percentages of the rows taken.
 */
fun getTableNum(type: Int): MutableList<OQWTableData> {
    val tableDataList = mutableListOf<OQWTableData>()
    val tableList = TableDataService.getInstance().availableTableList
    // type 1 统计 10:00-15:00，type 2 统计 15:00-24:00，其余统计全天
    var mustStartTime = QueueInfoDao.Properties.AddTime.ge(getTodayTime())
    // The windows are millisecond offsets from local midnight: 36000000 is 10 h, 54000000 is 15 h
    // and 86400000 is 24 h. Each window is half-open, for example type 1 is [10:00, 15:00). Any
    // other type keeps the whole-day window set here.
    var mustEndTime = QueueInfoDao.Properties.AddTime.lt(getTodayTime() + 86400000L)
    when (type) {
        1 -> {
            mustStartTime = QueueInfoDao.Properties.AddTime.ge(getTodayTime() + 36000000L)
            mustEndTime = QueueInfoDao.Properties.AddTime.lt(getTodayTime() + 54000000L)
        }
        2 -> {
            mustStartTime = QueueInfoDao.Properties.AddTime.ge(getTodayTime() + 54000000L)
            mustEndTime = QueueInfoDao.Properties.AddTime.lt(getTodayTime() + 86400000L)
        }
    }
    val mustShopId = QueueInfoDao.Properties.ShopId.eq(shopId)
    // Running totals across all table types. The online and offline counters are filled only
    // inside the per-record loop and are reported only on the total row.
    var averageTimeAll = 0L
    var waitTableCountAll = 0
    var dinnerTableCountAll = 0
    var skipTableCountAll = 0
    var waitPersonCountAll = 0
    var dinnerPeopleCountAll = 0
    var skipPeopleCountAll = 0
    var cancelTableCountAll = 0
    var cancelPeopleCountAll = 0
    var onlineTableCountAll = 0
    var onlinePeopleCountAll = 0
    var offlineTableCountAll = 0
    var offlinePeopleCountAll = 0

    for (tableData in tableList) {
        val mustTableType = QueueInfoDao.Properties.TableType.eq(tableData.type)
        val list = queueInfoDao().queryBuilder().where(mustShopId, mustTableType, mustStartTime, mustEndTime).list()
        // A table type with no records in the window is skipped only when its status is 0. Other
        // table types still get a row of zeros.
        if (list.isEmpty() && tableData.status == 0) continue
        val waitTableCount = list.size
        val tableName = "${tableData.periodName}${tableData.tableName}"
        var waitPersonCount = 0
        // Each record adds its peopleCount to the table's person total. Records with source 1, 2,
        // 5 or 7 go to the offline totals, and every other source goes to the online totals.
        list.forEach {
            waitPersonCount += it.peopleCount
            // 来源计数只累计到总计中
            if (it.source != 1 && it.source != 2 && it.source != 5 && it.source != 7) {
                onlineTableCountAll++
                onlinePeopleCountAll += it.peopleCount
            } else {
                offlineTableCountAll++
                offlinePeopleCountAll += it.peopleCount
            }
        }
        var averageTime = 0L
        var dinnerPeopleCount = 0
        // averageTime first holds the sum of mealTime minus addTime over the dined records, in
        // milliseconds. It is divided by the dined count only when the text is built.
        list.filter { it.status == 5 }.forEach {
            averageTime += it.mealTime - it.addTime
            dinnerPeopleCount += it.peopleCount
        }
        val dinnerTableCount = list.filter { it.status == 5 }.size
        // Integer division truncates, so 3 dined out of 8 taken gives 300 / 8 = 37. A table type
        // with no records gives 0 instead of dividing by zero.
        val dinnerRate = if (waitTableCount==0) 0 else dinnerTableCount * 100 / waitTableCount
        var skipPeopleCount = 0
        list.filter { it.status == 6 }.forEach { skipPeopleCount += it.peopleCount }
        val skipTableCount = list.filter { it.status == 6 }.size
        val skipRate = if (waitTableCount==0) 0 else skipTableCount * 100 / waitTableCount
        var cancelPeopleCount = 0
        list.filter { it.status == 8 }.forEach { cancelPeopleCount += it.peopleCount }
        val cancelTableCount = list.filter { it.status == 8 }.size
        val cancelRate = if (waitTableCount==0) 0 else cancelTableCount * 100 / waitTableCount
        // The average wait is shown in whole minutes. Example: two dined records waiting 20 and 31
        // minutes sum to 3,060,000 ms, and 3060000 / 1000 / 60 / 2 = 25. A negative sum is clamped
        // to 0, and the clamped value is also what gets added to averageTimeAll.
        val departTimeValue = if (dinnerTableCount == 0) {
            "0分钟"
        } else {
            if (averageTime <= 0L) averageTime = 0L
            "${averageTime / 1000 / 60 / dinnerTableCount}分钟"
        }
        // Per-table rows pass zeros for the online and offline figures, because getTableData
        // prints those only for the total row.
        tableDataList.add(getTableData(tableName, false, waitTableCount, dinnerTableCount, dinnerRate,
            skipTableCount, skipRate, departTimeValue,
            waitPersonCount, dinnerPeopleCount, skipPeopleCount,
            cancelTableCount, cancelRate, cancelPeopleCount,
            0, 0, 0, 0))
        waitTableCountAll += waitTableCount
        waitPersonCountAll += waitPersonCount
        dinnerTableCountAll += dinnerTableCount
        dinnerPeopleCountAll += dinnerPeopleCount
        skipTableCountAll += skipTableCount
        skipPeopleCountAll += skipPeopleCount
        cancelTableCountAll += cancelTableCount
        cancelPeopleCountAll += cancelPeopleCount
        averageTimeAll += averageTime
    }

    // The total average divides the wait summed over all table types by the total dined count. It
    // is therefore weighted by the number of dined tables, not an average of the per-table
    // minutes.
    val departTimeValueAll = if (dinnerTableCountAll == 0) "0分钟" else "${(if (averageTimeAll > 0L) averageTimeAll else 0L) / 1000 / 60 / dinnerTableCountAll}分钟"
    // The total row applies the same percentage rule to the summed counts. Its cancel rate is
    // guarded on the cancel count, which can only be non-zero when waitTableCountAll is also
    // non-zero, because every cancelled record was counted as taken.
    tableDataList.add(getTableData("总计",
        true, waitTableCountAll, dinnerTableCountAll, if(waitTableCountAll==0) 0 else  dinnerTableCountAll * 100 / waitTableCountAll,
        skipTableCountAll, if(waitTableCountAll==0) 0 else  skipTableCountAll * 100 / waitTableCountAll, departTimeValueAll,
        waitPersonCountAll, dinnerPeopleCountAll, skipPeopleCountAll,
        cancelTableCountAll, if(cancelTableCountAll==0) 0 else  cancelTableCountAll * 100 / waitTableCountAll, cancelPeopleCountAll,
        onlineTableCountAll, onlinePeopleCountAll, offlineTableCountAll, offlinePeopleCountAll))
    return tableDataList
}

/**
 * Formats one statistics row as display strings in a fixed order: taken, then online and offline
 * only when isAll is true, then dined, dined rate, skipped, skip rate, cancelled, cancel rate and
 * average wait. A per-table row therefore has 9 lines and the total row 11. averangeWaitTime
 * arrives already formatted with its unit.
 */
private fun getTableData(tableName: String, isAll: Boolean, pickTableCount: Int,
                         dinnerTableCount: Int, dinnerRate: Int, skipTableCount: Int, skipRate: Int, averangeWaitTime: String,
                         peopleCount: Int, dinnerPeopleCount: Int, skipPeopleCount: Int,
                         cancelTableCount: Int, cancelRate: Int, cancelPeopleCount: Int,
                         onlineTableCount: Int, onlinePeopleCount: Int, offlineTableCount: Int, offlinePeopleCount: Int): OQWTableData {
    val tableData = OQWTableData()
    tableData.tableName = tableName
    val content = mutableListOf<String>()
    val lineUpCountStr = "取号桌数：$pickTableCount(${peopleCount}人)"
    val onlineCountStr = "线上取号总桌数：$onlineTableCount(${onlinePeopleCount}人)"
    val offlineCountStr = "线下取号总桌数：$offlineTableCount(${offlinePeopleCount}人)"
    val dinnerCountStr = "就餐桌数：$dinnerTableCount(${dinnerPeopleCount}人)"
    val dinnerRateStr = "就餐率：$dinnerRate%"
    val skipCountStr = "过号桌数：$skipTableCount(${skipPeopleCount}人)"
    val skipRateStr = "过号率：$skipRate%"
    val cancelCountStr = "取消桌数：$cancelTableCount(${cancelPeopleCount}人)"
    val cancelRateStr = "取消率：$cancelRate%"
    val waitTimeStr = "平均等待：$averangeWaitTime"

    content.add(lineUpCountStr)
    if (isAll) {
        content.add(onlineCountStr)
        content.add(offlineCountStr)
    }
    content.add(dinnerCountStr)
    content.add(dinnerRateStr)
    content.add(skipCountStr)
    content.add(skipRateStr)
    content.add(cancelCountStr)
    content.add(cancelRateStr)
    content.add(waitTimeStr)
    tableData.content = content.toTypedArray()
    return tableData
}

/**
 * Returns the epoch milliseconds of today's local midnight. It formats the current date as
 * yyyy-MM-dd and parses it back, which drops the time of day. SimpleDateFormat uses the device's
 * default time zone here.
 */
@SuppressLint("SimpleDateFormat")
fun getTodayTime(): Long {
    val dateFormat = SimpleDateFormat("yyyy-MM-dd")
    val nowDate = Date()
    val dateString = dateFormat.format(nowDate)
    val todayDate = dateFormat.parse(dateString)
    return todayDate.time
}

/**
 * Fetches the shop's call-number voice settings; with shopId 0 it returns null and calls neither
 * handler. A 2000 result is passed to SingleBackService inside a CustomVoiceInfoRunnable, and then
 * finishHandler runs. Any other finished result goes to failHandler, the same as a failed request.
 */
fun getCustomVoiceInfo(failHandler: () -> Unit = {}, finishHandler: () -> Unit = {}): MApiRequest<OQWCallNoVoiceResponse>? {
    if (shopId == 0) return null
    val request = BasicMApiRequest.mapiGet("http://mapi.queue.example/mapi/queue/getcallnovoice.oqw", CacheType.DISABLED, OQWCallNoVoiceResponse.DECODER)
    val service = HoraiServiceManager.mapiService()
    if (service != null) {
        service.exec(request, object : ModelRequestHandler<OQWCallNoVoiceResponse>() {
            override fun onRequestFailed(req: MApiRequest<OQWCallNoVoiceResponse>?, error: SimpleMsg?) {
                failHandler.invoke()
            }

            override fun onRequestFinish(req: MApiRequest<OQWCallNoVoiceResponse>?, result: OQWCallNoVoiceResponse?) {
                if (result != null && result.statusCode == 2000) {
                    SingleBackService.getInstance().handleEvent(CustomVoiceInfoRunnable(result))
                    finishHandler.invoke()
                } else {
                    failHandler.invoke()
                }
            }
        })
    }
    return request
}

/**
 * Posts voicepacketid with the chosen id. finishHandler runs only for statusCode 2000, and every
 * other outcome, including a null result, calls failHandler. Unlike most calls here it returns
 * nothing, so the caller gets no request object.
 */
fun selectCustomVoice(id: Long, failHandler: () -> Unit = {}, finishHandler: () -> Unit = {}) {
    val list = mutableListOf<String>()
    list.add("voicepacketid")
    list.add(id.toString())
    val request = BasicMApiRequest.mapiPost("http://mapi.queue.example/mapi/queue/selectcallnovoice.oqw", OQWResponse.DECODER, *list.toTypedArray())
    val service = HoraiServiceManager.mapiService()
    if (service != null) {
        service.exec(request, object : ModelRequestHandler<OQWResponse>() {
            override fun onRequestFailed(req: MApiRequest<OQWResponse>?, error: SimpleMsg?) {
                failHandler.invoke()
            }

            override fun onRequestFinish(req: MApiRequest<OQWResponse>?, result: OQWResponse?) {
                if (result != null && result.statusCode == 2000) {
                    finishHandler.invoke()
                } else {
                    failHandler.invoke()
                }
            }
        })
    }
}

fun getMessageList(pageNum: Int, pageSize: Int, type: Int, status: Int, finishHandler: (OQWMessageDetailResult) -> Unit = {}): MApiRequest<*>? {
    // Returns null without calling finishHandler when there is no shop, on free login or on a
    // client login. Paging and filter values travel as URL query parameters. Failed requests are
    // ignored, so finishHandler runs only for statusCode 2000.
    if (shopId == 0 || HoraiAccountManager.getInstance().isFreeLogin() || ShopConfigManager.getInstance().isClientLogin) return null
    val list = mutableListOf<String>()
    list.add("pageNum")
    list.add(pageNum.toString())
    list.add("pageSize")
    list.add(pageSize.toString())
    list.add("type")
    list.add(type.toString())
    list.add("status")
    list.add(status.toString())
    val builder = Uri.parse("http://mapi.queue.example/mapi/queue/getmessagelist.oqw").buildUpon()
    builder.appendQueryParameter("pageNum", pageNum.toString())
    builder.appendQueryParameter("pageSize", pageSize.toString())
    builder.appendQueryParameter("type", type.toString())
    builder.appendQueryParameter("status", status.toString())
    val url = builder.build().toString()
    val request = BasicMApiRequest.mapiGet(url, CacheType.DISABLED, OQWGetMessageListResponse.DECODER)
    val service = HoraiServiceManager.mapiService()
    if (service != null) {
        service.exec(request, object : ModelRequestHandler<OQWGetMessageListResponse>() {
            override fun onRequestFinish(req: MApiRequest<OQWGetMessageListResponse>?, result: OQWGetMessageListResponse?) {
                if (result != null && result.statusCode == 2000) {
                    finishHandler.invoke(result.messageListDetailResult)
                }
            }

            override fun onRequestFailed(req: MApiRequest<OQWGetMessageListResponse>?, error: SimpleMsg?) {
            }
        })
    }
    return request

}

/**
 * Copies the paging fields and each server message into a MessageInfo, keeping the server order;
 * messageId becomes id.
 */
fun convertMessagePage(oqwMessageDetailResult: OQWMessageDetailResult): PageInfo<MessageInfo> {
    val pageInfo = PageInfo<MessageInfo>()
    pageInfo.total = oqwMessageDetailResult.total
    pageInfo.pageNum = oqwMessageDetailResult.pageNum
    pageInfo.totalPage = oqwMessageDetailResult.totalPage
    pageInfo.pageSize = oqwMessageDetailResult.pageSize
    val list = mutableListOf<MessageInfo>()
    for (item in oqwMessageDetailResult.messageList) {
        val messageInfo = MessageInfo()
        messageInfo.id = item.messageId
        messageInfo.title = item.title
        messageInfo.content = item.content
        messageInfo.status = item.status
        messageInfo.url = item.url
        messageInfo.type = item.type
        messageInfo.createTime = item.createTime
        messageInfo.againPushCount = item.againPushCount
        list.add(messageInfo)
    }
    pageInfo.list = list
    return pageInfo
}

/**
 * Posts the message's id, the new status and its againPushCount. The handlers pass nothing back,
 * so the returned request is all the caller gets. With shopId 0 it returns null and nothing is
 * sent.
 */
fun updateMessageStatus(messageInfo: MessageInfo, status: Int): MApiRequest<OQWResponse>? {
    if (shopId == 0) return null
    val list = mutableListOf<String>()
    list.add("messageId")
    list.add(messageInfo.id.toString())
    list.add("status")
    list.add(status.toString())
    list.add("againPushCount")
    list.add(messageInfo.againPushCount.toString())
    val request = BasicMApiRequest.mapiPost("http://mapi.queue.example/mapi/queue/updatemessagestatus.oqw", OQWResponse.DECODER, *list.toTypedArray())
    val service = HoraiServiceManager.mapiService()
    if (service != null) {
        service.exec(request, object : ModelRequestHandler<OQWResponse>() {
            override fun onRequestFinish(req: MApiRequest<OQWResponse>?, result: OQWResponse?) {
                result?.apply {
                    val errorCode = statusCode
                }
            }

            override fun onRequestFailed(req: MApiRequest<OQWResponse>?, error: SimpleMsg?) {

            }
        })
    }
    return request
}

/**
 * Fetches the shop's QR code URL. finishHandler receives it only for statusCode 2000, and
 * failHandler runs only when the request itself fails. With shopId 0 it returns null and calls
 * neither handler.
 */
fun getQrcodeUrl(failHandler: () -> Unit, finishHandler: (String) -> Unit): MApiRequest<*>? {
    if (shopId == 0) return null
    val request = BasicMApiRequest.mapiGet("http://mapi.queue.example/mapi/queue/getqrcodeurl.oqw", CacheType.DISABLED, OQWShopQrCodeUrlResponse.DECODER)
    val service = HoraiServiceManager.mapiService()
    if (service != null) {
        service.exec(request, object : ModelRequestHandler<OQWShopQrCodeUrlResponse>() {
            override fun onRequestFailed(req: MApiRequest<OQWShopQrCodeUrlResponse>?, error: SimpleMsg?) {
                failHandler.invoke()
            }

            override fun onRequestFinish(req: MApiRequest<OQWShopQrCodeUrlResponse>?, result: OQWShopQrCodeUrlResponse?) {
                if (result != null && result.statusCode == 2000) {
                    finishHandler.invoke(result.qrCodeUrl)
                }
            }
        })
    }
    return request
}

/**
 * Asks the server whether the shop's queue is open. It stores the returned shopId, tagged
 * "getShopOpenQueue", and the shop name in ShopConfigManager before calling finishHandler.
 * finishHandler receives the negation of content.open, so true means the server reported the queue
 * as not open. There is no shopId check, and nothing is returned.
 */
fun getShopOpenQueue(failHandler: () -> Unit, finishHandler: (Boolean) -> Unit) {
    val request = BasicMApiRequest.mapiGet("http://mapi.queue.example/mapi/queue/getshopopenqueue.oqw", CacheType.DISABLED, OQWShopOpenQueueResponse.DECODER)
    val service = HoraiServiceManager.mapiService()
    if (service != null) {
        service.exec(request, object : ModelRequestHandler<OQWShopOpenQueueResponse>() {
            override fun onRequestFailed(req: MApiRequest<OQWShopOpenQueueResponse>?, error: SimpleMsg?) {
                failHandler.invoke()
            }

            override fun onRequestFinish(req: MApiRequest<OQWShopOpenQueueResponse>?, result: OQWShopOpenQueueResponse?) {
                if (result != null && result.statusCode == 2000 && result.content != null) {
                    ShopConfigManager.getInstance().setShopId(result.content.shopId, "getShopOpenQueue")
                    ShopConfigManager.getInstance().setShopName(result.content.shopName)
                    finishHandler.invoke(!result.content.open)
                }
            }
        })
    }
}

/**
 * Fetches queue statistics. A missing content counts as failure, so finishHandler is only called
 * with a non-null detail.
 */
fun getQueueStatics(failHandler: () -> Unit, finishHandler: (OQWQueueStatisticsDetail) -> Unit) {
    val request = BasicMApiRequest.mapiGet("http://mapi.queue.example/mapi/queue/getqueuestatistics.oqw", CacheType.DISABLED, OQWQueueStatisticsResponse.DECODER)
    val service = HoraiServiceManager.mapiService()
    if (service != null) {
        service.exec(request, object : ModelRequestHandler<OQWQueueStatisticsResponse>() {
            override fun onRequestFailed(req: MApiRequest<OQWQueueStatisticsResponse>?, error: SimpleMsg?) {
                failHandler.invoke()
            }

            override fun onRequestFinish(req: MApiRequest<OQWQueueStatisticsResponse>?, result: OQWQueueStatisticsResponse?) {
                if (result != null && result.statusCode == 2000 && result.content != null) {
                    finishHandler.invoke(result.content)
                } else {
                    failHandler.invoke()
                }
            }
        })
    }
}

/**
 * Fetches the shop's queue coupons. Each detail becomes a CouponInfo in server order, and
 * finishHandler receives the response's couponCount alongside the list. With shopId 0 it returns
 * null and calls neither handler.
 */
fun getCouponList(failHandler: () -> Unit, finishHandler: (Int, ArrayList<CouponInfo>) -> Unit): MApiRequest<*>? {
    if (shopId == 0) return null
    val request = BasicMApiRequest.mapiGet("http://mapi.queue.example/mapi/queue/getcoupon.oqw", CacheType.DISABLED, OQWQueueCouponResponse.DECODER)
    val service = HoraiServiceManager.mapiService()
    if (service != null) {
        service.exec(request, object : ModelRequestHandler<OQWQueueCouponResponse>() {
            override fun onRequestFailed(req: MApiRequest<OQWQueueCouponResponse>?, error: SimpleMsg?) {
                failHandler.invoke()
            }

            override fun onRequestFinish(req: MApiRequest<OQWQueueCouponResponse>?, result: OQWQueueCouponResponse?) {
                if (result != null && result.statusCode == 2000 && result.content != null) {
                    val list = arrayListOf<CouponInfo>()
                    result.content.queueCouponDetail.forEach {
                        list.add(CouponInfo(it.couponNo, it.couponId, it.peopleCount, it.userNickName, it.vipLevel, it.userTags))
                    }
                    finishHandler(result.content.couponCount, list)
                } else {
                    failHandler.invoke()
                }
            }
        })
    }
    return request
}

/**
 * Verifies a coupon by id, by number or both: couponid is sent only when id is not 0, and couponno
 * only when no is non-empty. Without network it calls failHandler at once with a fixed message and
 * returns null. statusCode 4005 maps to a fixed not-found message; other non-2000 results pass the
 * server's errorDescription, which may be null.
 */
fun verifyCoupon(id: Long, no: String, failHandler: (String?) -> Unit, finishHandler: (OQWVerifyCouponDetail) -> Unit): MApiRequest<OQWVerifyCouponResponse>? {
    if (!AppContext.isNetworkAvailable()) {
        failHandler.invoke("网络异常，请检查网络后重试")
        return null
    }
    val list = mutableListOf<String>()
    if (id != 0L) {
        list.add("couponid")
        list.add(id.toString())
    }
    if (!TextUtils.isEmpty(no)) {
        list.add("couponno")
        list.add(no)
    }
    val request = BasicMApiRequest.mapiPost("http://mapi.queue.example/mapi/queue/verifycoupon.oqw", OQWVerifyCouponResponse.DECODER, *list.toTypedArray())
    val service = HoraiServiceManager.mapiService()
    if (service != null) {
        service.exec(request, object : ModelRequestHandler<OQWVerifyCouponResponse>() {
            override fun onRequestFailed(req: MApiRequest<OQWVerifyCouponResponse>?, error: SimpleMsg?) {
                failHandler.invoke(error?.content())
            }

            override fun onRequestFinish(req: MApiRequest<OQWVerifyCouponResponse>?, result: OQWVerifyCouponResponse?) {
                if (result != null && result.statusCode == 2000) {
                    finishHandler.invoke(result.content)
                } else if (result != null && result.statusCode == 4005) {
                    failHandler.invoke("查询不到此券或者为无效券")
                } else {
                    failHandler.invoke(result?.errorDescription)
                }
            }
        })
    }
    return request
}

// 播报配置修改
fun updateBroadcastSetting(broadcasts: List<BroadcastInfo>, repeat: Int, interval: Int, objects: ModelRequestHandler<OQWResponse>): MApiRequest<OQWResponse>? {
    // Sends operatetype 1080 with a broadcastsetting JSON holding the repeat count, the interval
    // and the ids of every broadcast whose isLooping is set. Non-looping broadcasts are left out,
    // so the whole chosen set is sent on every call. The caller's handler receives the outcome,
    // and nothing is sent when no service is available.
    val list = mutableListOf<String>()
    list.add("operatetype")
    list.add("1080")
    list.add("broadcastsetting")
    val broadCast = OQWBroadcastSetting()
    broadCast.repeat = repeat
    broadCast.repeatInterval = interval
    val chosenItemIds = mutableListOf<Int>()
    for (item in broadcasts) {
        if (item.isLooping) {
            chosenItemIds.add(item.broadcastId)
        }
    }
    broadCast.chosenItemIds = chosenItemIds.toIntArray()
    list.add(broadCast.toJson())
    val request = BasicMApiRequest.mapiPost("http://mapi.queue.example/mapi/queue/updateshopconfig.oqw", OQWResponse.DECODER, *list.toTypedArray())
    val service = HoraiServiceManager.mapiService()
    service?.exec(request, objects)
    return request
}

//跳号过号延迟设置
fun updateSkipDelaySetting(skipDelay: Int, canDelayNum: Int, objects: ModelRequestHandler<OQWResponse>): MApiRequest<OQWResponse>? {
    // Sends operatetype 1200 with skipdelay and candelaylimit as strings through the shared
    // updateshopconfig endpoint. The caller's handler receives the result.
    val list = mutableListOf<String>()
    list.add("operatetype")
    list.add("1200")
    list.add("skipdelay")
    list.add(skipDelay.toString())
    list.add("candelaylimit")
    list.add(canDelayNum.toString())
    val request = BasicMApiRequest.mapiPost("http://mapi.queue.example/mapi/queue/updateshopconfig.oqw", OQWResponse.DECODER, *list.toTypedArray())
    val service = HoraiServiceManager.mapiService()
    service?.exec(request, objects)
    return request
}

// 播报配置修改
fun deleteBroadcastSetting(broadcastData: BroadcastInfo, objects: ModelRequestHandler<OQWResponse>): MApiRequest<OQWResponse>? {
    // Deletes a broadcast by sending operatetype 1012 with a broadcastitem JSON in which only
    // broadcastId is set.
    val list = mutableListOf<String>()
    list.add("operatetype")
    list.add("1012")
    list.add("broadcastitem")
    val broadCast = OQWBroadcastItem()
    broadCast.broadcastId = broadcastData.broadcastId
    list.add(broadCast.toJson())
    val request = BasicMApiRequest.mapiPost("http://mapi.queue.example/mapi/queue/updateshopconfig.oqw", OQWResponse.DECODER, *list.toTypedArray())
    val services = HoraiServiceManager.mapiService()
    services?.exec(request, objects)
    return request
}

// 播报配置修改
fun editBroadcastSetting(isCreate: Boolean, title: String, voiceUrl: String, broadcastId: Int, periodConfig: OQWTimePeriodConfig, volume: Int, type: Int, objects: ModelRequestHandler<OQWResponse>): MApiRequest<OQWResponse>? {
    // Sends operatetype 1010 when isCreate is true and 1011 otherwise. broadcastId is copied only
    // when not creating; on create it stays at the OQWBroadcastItem default.
    val list = mutableListOf<String>()
    list.add("operatetype")
    if (isCreate) {
        list.add("1010")
    } else {
        list.add("1011")
    }
    list.add("broadcastitem")
    val broadCastItem = OQWBroadcastItem()
    if (!isCreate) {
        broadCastItem.broadcastId = broadcastId
    }
    // The voiceUrl argument is routed by type: type 1 stores it as broadcastContent, types 2 and 3
    // store it as voiceUrl, and any other type sends neither field.
    if (type == 1) {
        broadCastItem.broadcastContent = voiceUrl
    } else if (type == 2) {
        broadCastItem.voiceUrl = voiceUrl
    } else if (type == 3) {
        broadCastItem.voiceUrl = voiceUrl
    }
    broadCastItem.broadcastTitle = title
    broadCastItem.type = type
    broadCastItem.timePeriod = periodConfig
    broadCastItem.volume = volume
    list.add(broadCastItem.toJson())
    val request = BasicMApiRequest.mapiPost("http://mapi.queue.example/mapi/queue/updateshopconfig.oqw", OQWResponse.DECODER, *list.toTypedArray())
    val services = HoraiServiceManager.mapiService()
    services?.exec(request, objects)
    return request
}


fun getMultiLoginCfg(handler: ModelRequestHandler<OQWMultiLoginCfgReponse>) {
    // Posts ShopConfigManager's clientShopId, not the global shopId. All response handling is left
    // to the caller's handler.
    val list = mutableListOf<String>()
    list.add("shopId")
    list.add(ShopConfigManager.getInstance().clientShopId.toString() + "")
    val request = BasicMApiRequest.mapiPost("http://mapi.queue.example/mapi/queue/getmultilogincfg.oqw", OQWMultiLoginCfgReponse.DECODER, *list.toTypedArray())
    val service = HoraiServiceManager.mapiService()
    if (service != null) {
        service.exec(request, handler)
    }
}

fun updatemultilogincfg(): MApiRequest<OQWResponse>? {
    // Runs only on a non-client login with a known shop. It reports this device's local IP as
    // masterip, treats a null IP like an empty one and returns null when no IP is found. Both
    // handlers are empty, so the result is never checked.
    if (ShopConfigManager.getInstance().isClientLogin) return null
    if (shopId == 0) return null
    val list = mutableListOf<String>()
    var masterIp = NetworkUtils.getlocalip()
    if (masterIp == null) masterIp = ""
    if (TextUtils.isEmpty(masterIp)) {
        return null
    }
    list.add("masterip")
    list.add(masterIp)
    val request = BasicMApiRequest.mapiPost("http://mapi.queue.example/mapi/queue/updatemultilogincfg.oqw", OQWResponse.DECODER, *list.toTypedArray())
    val service = HoraiServiceManager.mapiService()
    if (service != null) {
        service.exec(request, object : ModelRequestHandler<OQWResponse>() {
            override fun onRequestFailed(req: MApiRequest<OQWResponse>?, error: SimpleMsg?) {

            }

            override fun onRequestFinish(req: MApiRequest<OQWResponse>?, result: OQWResponse?) {

            }
        })
    }
    return request
}

/**
 * Loads the full shop info. failHandler gets false when no request is made because shopId is 0. It
 * gets true when the request failed or returned a status other than 2000 or 4001.
 */
fun getShopAllInfo(failHandler: (Boolean) -> Unit = {_->}, finishHandler: (OQWShopInfoAllResponse) -> Unit = {}): MApiRequest<OQWShopInfoAllResponse>? {
    if (shopId == 0) {
        failHandler(false)
        return null
    }
    val request = BasicMApiRequest.mapiGet("http://mapi.queue.example/mapi/queue/getshopinfoall.oqw", CacheType.DISABLED, OQWShopInfoAllResponse.DECODER)
    val service = HoraiServiceManager.mapiService()
    if (service != null) {
        service.exec(request, object : ModelRequestHandler<OQWShopInfoAllResponse>() {
            override fun onRequestFailed(req: MApiRequest<OQWShopInfoAllResponse>?, error: SimpleMsg?) {
                failHandler(true)
            }

            override fun onRequestFinish(req: MApiRequest<OQWShopInfoAllResponse>?, result: OQWShopInfoAllResponse?) {
                if (result != null && result.statusCode == 2000) {
                    // All storing happens in a runnable handed to SingleBackService. finishHandler
                    // is invoked from that runnable only after the shop config, promotions and
                    // broadcasts are saved.
                    SingleBackService.getInstance().handleEvent(object : Runnable {
                        override fun run() {
                            ShopConfigManager.getInstance().saveShopConfig(result)
                            val promotionInfoList = mutableListOf<PromotionInfo>()
                            result.oQWPromotionDetail.promotionList.forEach {
                                val promotionInfo = convertOnlinePromotionToPromotionInfo(it)
                                promotionInfoList.add(promotionInfo)
                            }
                            PromotionManager.getInstance().setPromotionInfos(promotionInfoList)
                            PromotionManager.getInstance().promotionCountLimit = result.oQWPromotionDetail.promotionCountLimit
                            val list = mutableListOf<BroadcastInfo>()
                            // The broadcast table is cleared before the list is built and
                            // inserted, so rows missing from the new list do not survive.
                            broadcastInfoDao().deleteAll()
                            val defaultBroadcastList = getDefaultBroadcasts()
                            if (result.oQWShopConfigDetail.broadcastList != null) {
                                val broadcastList = mutableListOf<BroadcastInfo>()
                                result.oQWShopConfigDetail.broadcastList?.forEach {
                                    val item = convertOnlineBroadcastToBroadcastInfo(it)
                                    broadcastList.add(item)
                                }
                                // Server items of type 3 stand for the built-in defaults. If a
                                // default has broadcastId 0, a type 3 item with voiceUrl "0" gives
                                // it the server id, time period and volume, and the old id is kept
                                // in oldId. The loop variable named result hides the server
                                // response only inside this loop.
                                if (broadcastList.size > 0) {
                                    for (result in defaultBroadcastList) {
                                        for (broadcast in broadcastList) {
                                            if (broadcast.type == 3 && broadcast.voiceUrl == "" + result.broadcastId) {
                                                result.oldId = result.broadcastId
                                                result.broadcastId = broadcast.broadcastId
                                                result.timePeriod = broadcast.timePeriod
                                                result.volume = broadcast.volume
                                            }
                                        }
                                    }
                                    // Defaults go first, followed by every server item that is not
                                    // type 3, so type 3 items appear only through the default they
                                    // matched. Example: defaults with ids 0 and 1 and server items
                                    // [type 3, id 57, voiceUrl "0"; type 1, id 60] give ids [57,
                                    // 1, 60].
                                    list.addAll(0, defaultBroadcastList)
                                    broadcastList.forEach {
                                        if (it.type != 3) {//去除默认语音
                                            list.add(it)
                                        }
                                    }
                                } else {
                                    list.addAll(defaultBroadcastList)
                                }
                            } else {
                                list.addAll(defaultBroadcastList)
                            }
                            // isLooping is set for each entry whose broadcastId is among the
                            // chosen ids. It is also set for a type 3 entry whose oldId is among
                            // them, so a setting saved under a default's earlier local id still
                            // marks that default.
                            if (result.oQWShopConfigDetail?.broadcastSetting != null) {
                                for (defaultBroadCast in list) {
                                    result.oQWShopConfigDetail.broadcastSetting?.chosenItemIds?.forEach {
                                        if (defaultBroadCast.broadcastId == it) {
                                            defaultBroadCast.isLooping = true
                                        } else if (defaultBroadCast.type == 3 && defaultBroadCast.oldId == it) {//默认语音id重排兼容
                                            defaultBroadCast.isLooping = true
                                        }
                                    }
                                }
                            }
                            // insertOrReplaceInTx writes the whole list in one transaction before
                            // finishHandler is called.
                            broadcastInfoDao().insertOrReplaceInTx(list)
                            finishHandler.invoke(result)
                        }
                    })
                } else if (result != null && result.statusCode == 4001) {
                    // statusCode 4001 logs the account out with a fixed message and error code
                    // 4001, and neither handler runs.
                    HoraiAccountManager.getInstance().logout("账号失效，本设备已停止排队", 4001)
                } else {
                    failHandler(true)
                }
            }
        })
    }
    return request
}

/**
 * Joins the shop's recommendation labels, each followed by two spaces, after a fixed "。" and five
 * spaces. With no labels, only that prefix is returned. Example: labels [A, B] give "。     A  B
 * ".
 */
fun getQueueRecommand(): String {
    val queueRecommandInfo = ShopConfigManager.getInstance().shopRecommandInfo
    val recommand = StringBuilder()
    if (queueRecommandInfo.shopRecommandLables != null) {
        queueRecommandInfo.shopRecommandLables.forEach {
            recommand.append(it).append("  ")
        }
    }
    return "。     ${recommand}"
}

/**
 * Returns true when shopId is not negative and at least one of four lists in ShopConfigManager's
 * recommendation info is non-empty: special dishes, user-recommended dishes, user reviews or
 * recommendation labels. A shopId of 0 passes the first check.
 */
fun hasDPContent(): Boolean {
    if (shopId < 0) return false
    var hasData = false
    val queueRecommandInfo = ShopConfigManager.getInstance().shopRecommandInfo
    if (queueRecommandInfo.shopSpecialDishes != null && queueRecommandInfo.shopSpecialDishes.size > 0) {
        hasData = true
    }
    if (queueRecommandInfo.userRecommandDishes != null && queueRecommandInfo.userRecommandDishes.size > 0) {
        hasData = true
    }
    if (queueRecommandInfo.userReviewList != null && queueRecommandInfo.userReviewList.size > 0) {
        hasData = true
    }
    if (queueRecommandInfo.shopRecommandLables != null && queueRecommandInfo.shopRecommandLables.size > 0) {
        hasData = true
    }
    return hasData
}

fun getQueueStatisticalData(param: StatisticalDataParam, failHandler: (String?) -> Unit = {}, finishHandler: (OQWStatisticalDataResponse) -> Unit = {}): MApiRequest<*>? {
    // Returns null without calling failHandler when there is no shop or on free login. The date
    // and time range from param goes into the query string. Both failure paths pass a message that
    // may be null.
    if (shopId == 0 ) return null
    if(HoraiAccountManager.getInstance().isFreeLogin) return null
    val builder = Uri.parse("http://mapi.queue.example/mapi/queue/queuestatisticaldata.oqw").buildUpon()
    builder.appendQueryParameter("begindate", param.begindate)
    builder.appendQueryParameter("enddate", param.enddate)
    builder.appendQueryParameter("type", param.type.toString())
    builder.appendQueryParameter("starttime", param.starttime)
    builder.appendQueryParameter("endtime", param.endtime)
    val url = builder.build().toString()
    val request = BasicMApiRequest.mapiGet(url, CacheType.DISABLED, OQWStatisticalDataResponse.DECODER)
    val service = HoraiServiceManager.mapiService()
    if (service != null) {
        service.exec(request, object : ModelRequestHandler<OQWStatisticalDataResponse>() {
            override fun onRequestFailed(req: MApiRequest<OQWStatisticalDataResponse>?, error: SimpleMsg?) {
                failHandler.invoke(error?.content())
            }

            override fun onRequestFinish(req: MApiRequest<OQWStatisticalDataResponse>?, result: OQWStatisticalDataResponse?) {
                if(result != null && result.statusCode == 2000) {
                    finishHandler.invoke(result)
                } else  {
                    failHandler.invoke(result?.errorDescription)
                }
            }
        })
    }
    return request
}

fun applyDpOpen(failHandler: () -> Unit, finishHandler: (String) -> Unit): MApiRequest<*>? {
    // On statusCode 2000, finishHandler receives the server's errorDescription as its text.
    // Non-2000 results call neither handler.
    val request = BasicMApiRequest.mapiGet("http://mapi.queue.example/mapi/queue/applydpopen.oqw", CacheType.DISABLED, OQWResponse.DECODER)
    val service = HoraiServiceManager.mapiService()
    if (service != null) {
        service.exec(request, object : ModelRequestHandler<OQWResponse>() {
            override fun onRequestFailed(req: MApiRequest<OQWResponse>?, error: SimpleMsg?) {
                failHandler.invoke()
            }

            override fun onRequestFinish(req: MApiRequest<OQWResponse>?, result: OQWResponse?) {
                if (result != null && result.statusCode == 2000) {
                    finishHandler.invoke(result.errorDescription)
                }
            }
        })
    }
    return request
}

@Synchronized
fun getSortedAllListSyncCache(tvConnectInfo: TVConnectInfo?, callback: ValueCallback<MutableList<MediaInfo>>?) {
    getEcomMediaList(tvConnectInfo, {
        getSortedAllList(tvConnectInfo, callback)
    }) {
        getSortedAllList(tvConnectInfo, callback)
    }
}

/**
 * Merges the network media and the TV's own media through a HashSet, so entries equal under
 * MediaInfo's equals appear once, in no defined order. Null sources count as empty. Deleted items
 * are removed, the list is sorted with SortedAllListComparator, and recoverOrder fills each item's
 * order field before the callback receives the list.
 */
@Synchronized
fun getSortedAllList(tvConnectInfo: TVConnectInfo?, callback: ValueCallback<MutableList<MediaInfo>>?) {
    val hashSet = hashSetOf<MediaInfo>()
    val netMediaList = tvConnectInfo?.netMediaList ?: ArrayList<MediaInfo>()
    hashSet.addAll(netMediaList)
    val mediaInfos = tvConnectInfo?.tvMedias?.mediaInfos ?: ArrayList<MediaInfo>()
    hashSet.addAll(mediaInfos)
    val mediaList = hashSet.toMutableList()
    // hide deleted media
    tvConnectInfo?.loadDeletedMediaList()?.let {
        mediaList.removeAll(it)
    }
    Collections.sort(mediaList, SortedAllListComparator())
    // 尝试读取之前保存的排序，否则使用默认排序
    recoverOrder(tvConnectInfo, mediaList, false)
    callback?.onReceiveValue(mediaList)
}

// 请求门店媒体列表，列表为空时按失败处理
@Synchronized
fun requestEcomMediaList(failHandler: () -> Unit, finishHandler: (List<OQWMediaDo>) -> Unit): MApiRequest<*>? {
    // Success needs a non-null, non-empty mediaList; the statusCode is not read.
    val request = BasicMApiRequest.mapiGet("http://mapi.queue.example/mapi/queue/getmedialist.oqw", CacheType.DISABLED, OQWShopMediaResponse.DECODER)
    val service = HoraiServiceManager.mapiService()
    if (service != null) {
        service.exec(request, object : ModelRequestHandler<OQWShopMediaResponse>() {
            override fun onRequestFailed(req: MApiRequest<OQWShopMediaResponse>?, error: SimpleMsg?) {
                failHandler.invoke()
            }

            override fun onRequestFinish(req: MApiRequest<OQWShopMediaResponse>?, result: OQWShopMediaResponse?) {
                if (result != null && result.mediaList != null && result.mediaList.size != 0) {
                    finishHandler.invoke(result.mediaList.asList())
                } else {
                    failHandler.invoke()
                }
            }
        })
    }
    return request
}

// 请求媒体列表，并用结果刷新 tvConnectInfo 中的网络媒体列表
@Synchronized
fun getEcomMediaList(tvConnectInfo: TVConnectInfo?, failHandler: () -> Unit, finishHandler: (List<MediaInfo>) -> Unit) {
    // On success, the tvConnectInfo network list is created or cleared and then refilled, so it
    // holds only this response. With a null tvConnectInfo the media are dropped and neither
    // handler runs. Failures go straight to failHandler.
    requestEcomMediaList(failHandler) { oqwMedias ->
        if (tvConnectInfo == null) return@requestEcomMediaList
        if (tvConnectInfo.netMediaList == null) {
            tvConnectInfo.netMediaList = mutableListOf<MediaInfo>()
        } else {
            tvConnectInfo.netMediaList.clear()
        }
        if (oqwMedias.isNotEmpty()) {
            oqwMedias.forEach {
                // The suffix is everything from the URL's last dot, so name "promo" with a URL
                // ending in "a.mp4" gives "promo.mp4". Server type 1 becomes MediaInfo type 2 and
                // server type 2 becomes type 1; other types are skipped.
                val index = it.url.lastIndexOf(".")
                val suffix = it.url.substring(index)
                if (it.type == 1) {
                    tvConnectInfo.netMediaList.add(MediaInfo(2, it.name + suffix, it.url))
                } else if (it.type == 2) {
                    tvConnectInfo.netMediaList.add(MediaInfo(1, it.name + suffix, it.url))
                }
            }
            finishHandler.invoke(tvConnectInfo.netMediaList ?: mutableListOf<MediaInfo>())
        } else {
            finishHandler.invoke(tvConnectInfo.netMediaList ?: mutableListOf<MediaInfo>())
        }
    }
}

/**
 * Gives each media item an order value keyed by displayName and saves the map back to
 * tvConnectInfo. With no saved map, or when useListOrder is true, the list positions become the
 * orders. Otherwise each item takes its saved value by name, and an item with no saved name keeps
 * its current order. The list itself is never reordered here.
 */
@Synchronized
fun recoverOrder(tvConnectInfo: TVConnectInfo?, mediaList: MutableList<MediaInfo>, useListOrder: Boolean): HashMap<String, Int> {
    // previous order
    var orders: HashMap<String, Int>? = tvConnectInfo?.loadOrder()
    val currentOrders = hashMapOf<String, Int>()
    // If no previous order or useListOrder, store current order
    if (orders.isNullOrEmpty() || useListOrder) {
        // Positions count from 0, so [a, b, c] gives a=0, b=1, c=2. Two items with the same
        // displayName share one key, and the later position wins.
        var count = 0
        mediaList.forEach {
            it.order = count
            val name = it.displayName
            currentOrders[name] = count++
        }
        orders = currentOrders
    }
    // recover order
    else {
        mediaList.forEach { media ->
            val name = media.displayName
            for ((key, value) in orders) {
                if (TextUtils.equals(name, key)) {
                    media.order = value
                }
            }
        }
    }
    tvConnectInfo?.saveOrders(orders)
    return orders
}

/**
 * Fetches the shop's coupons. Every failure path passes a non-null message: the server's text when
 * there is one, and a fixed retry message otherwise.
 */
fun getShopCoupon(failHandler: (String) -> Unit, finishHandler: (List<OQWCouponDetail>) -> Unit): MApiRequest<*>? {
    val request = BasicMApiRequest.mapiGet("http://mapi.queue.example/mapi/queue/getshopcoupon.oqw", CacheType.DISABLED, OQWShopCouponResponse.DECODER)
    val service = HoraiServiceManager.mapiService()
    if (service != null) {
        service.exec(request, object : ModelRequestHandler<OQWShopCouponResponse>() {
            override fun onRequestFailed(req: MApiRequest<OQWShopCouponResponse>?, error: SimpleMsg?) {
                failHandler.invoke(error?.content()?:"网络错误，加载失败，请重试")
            }

            override fun onRequestFinish(req: MApiRequest<OQWShopCouponResponse>?, result: OQWShopCouponResponse?) {
                if (result != null && result.statusCode == 2000) {
                    finishHandler.invoke(result.couponDetail.toMutableList())
                } else {
                    failHandler.invoke(result?.errorDescription?: "网络错误，加载失败，请重试")
                }
            }
        })
    }
    return request
}

/**
 * Orders with highPriority 1 first go through checkOrderDeal and then print with its outcome; all
 * other orders print with no deal data. On a client login, a priority order only shows a dialog
 * and returns, so printCallback is not called on that path.
 */
fun callPromotionPrint(fragment: Fragment, data: IQueueOrderInfo, printCallback: IHoraiPrintCallback) {
    if (data.highPriority == 1) {//会员前台核销打印
        if(ShopConfigManager.getInstance().isClientLogin) {
            //子机不支持会员号核销
            val dialog = CommonDialog(fragment.context!!)
            dialog.setContent("子机目前不支持VIP号就餐核销功能，请至排队主机上进行就餐操作！")
            dialog.setIgnoreButton("知道了"){
                dialog.dismiss()
            }
            dialog.show()
            return
        }
        //核销
        checkOrderDeal(data.orderViewId,
                {msg->
                    HoraiToastUtil.showShort(fragment.activity, msg)
                    // A failed check still prints. The toast shows the error, and the ticket
                    // carries a deal block with result false and a fixed title.
                    val dealData = DealPrinterData()
                    dealData.result = false
                    dealData.title = "未获取到相关信息"
                    doCallMealPrint(fragment, data, dealData, printCallback)
                }, {
            // A passed check prints the deal's name and writeOffTime.
            val dealData = DealPrinterData()
            dealData.result = it.result
            dealData.title = it.dealName
            dealData.time = it.writeOffTime
            doCallMealPrint(fragment, data, dealData, printCallback)
        })
    } else {
        doCallMealPrint(fragment, data, null, printCallback)
    }
}

/**
 * Prints promotion and deal data for a called order when a printer is connected. The wait runs
 * from addTime to callTime, or to now when callTime is 0: addTime 10:00 and callTime 10:25 give
 * 1,500,000 ms, which is 25 minutes. PromotionManager picks promotions from addTime and those
 * minutes.
 */
fun doCallMealPrint(fragment: Fragment, data: IQueueOrderInfo, dealInfo: DealPrinterData?, printCallback: IHoraiPrintCallback) {
    val service = HoraiInitApp.getInstance().printerService
    if (service.isConnectPrinter) {
        val printerMealInfo = PrinterMealInfo()
        val orderDetail = ShopConfigManager.getInstance().configDetail.orderDetailUrl
        val waitTimeMinutes = (if (data.callTime == 0L) (currentTimeMillis() - data.addTime) else (data.callTime - data.addTime)) / 1000 / 60
        val promotionPair = PromotionManager.getInstance().getPromotion(data.addTime, waitTimeMinutes.toInt(), false)
        if (promotionPair.first.size > 0) {
            // When the pair's second value is true, the ticket gets configDetail.orderDetailUrl
            // with queueOrderViewId and scan=true appended; otherwise the link is empty.
            val eatUrl = if (promotionPair.second) orderDetail + "?queueOrderViewId=" + data.orderViewId + "&scan=true" else ""
            val promotionPrinterData = PromotionPrinterData(ShopConfigManager.getInstance().shopName, data.flag + data.num.numberFormat(), waitTimeMinutes.toInt(), promotionPair.first, eatUrl)
            printerMealInfo.promotionPrinterData = promotionPrinterData
        }
        printerMealInfo.dealPrinterData = dealInfo
        // When there is neither promotion nor deal data, and also when no printer is connected,
        // printCallback gets onPrintSuccess(0) without printing, so the caller is always answered
        // on these paths.
        if (printerMealInfo.dealPrinterData == null && printerMealInfo.promotionPrinterData == null) {
            printCallback.onPrintSuccess(0)
        } else {
            HoraiInitApp.getInstance().printerService.printPromotion(fragment, printerMealInfo, printCallback)
        }
    } else {
        printCallback.onPrintSuccess(0)
    }
}

/**
 * Fetches the TV template list. Every failure passes the server's text or a fixed retry message.
 */
fun getTvTemplateList(failHandler: (String) -> Unit, finishHandler: (List<OQWTvTmplConfig>) -> Unit): MApiRequest<*>? {
    val request = BasicMApiRequest.mapiGet("http://mapi.queue.example/mapi/queue/gettvtmplconfiglist.oqw", CacheType.DISABLED, OQWTvTmplConfigListResponse.DECODER)
    val service = HoraiServiceManager.mapiService()
    if (service != null) {
        service.exec(request, object : ModelRequestHandler<OQWTvTmplConfigListResponse>() {
            override fun onRequestFailed(req: MApiRequest<OQWTvTmplConfigListResponse>?, error: SimpleMsg?) {
                failHandler.invoke(error?.content()?:"网络错误，加载失败，请重试")
            }

            override fun onRequestFinish(req: MApiRequest<OQWTvTmplConfigListResponse>?, result: OQWTvTmplConfigListResponse?) {
                if (result != null && result.statusCode == 2000) {
                    finishHandler.invoke(result.configList.toMutableList())
                } else {
                    failHandler.invoke(result?.errorDescription?: "网络错误，加载失败，请重试")
                }
            }
        })
    }
    return request

}

fun getTvTemplateDetail(configid: Long, failHandler: (String) -> Unit, finishHandler: (OQWTvTmplConfigDetail) -> Unit): MApiRequest<*>? {
    // A configid of 0 fails at once with a fixed message and returns null. A 2000 result without
    // detail is treated as failure.
    if (configid == 0L) {
        failHandler.invoke("暂未设置模版")
        return null
    }
    val builder = Uri.parse("http://mapi.queue.example/mapi/queue/gettvtmplconfigdetail.oqw").buildUpon()
    builder.appendQueryParameter("configid", configid.toString())
    val url = builder.build().toString()
    val request = BasicMApiRequest.mapiGet(url, CacheType.DISABLED, OQWTvTmplConfigDetailResponse.DECODER)
    val service = HoraiServiceManager.mapiService()
    if (service != null) {
        service.exec(request, object : ModelRequestHandler<OQWTvTmplConfigDetailResponse>() {
            override fun onRequestFailed(req: MApiRequest<OQWTvTmplConfigDetailResponse>?, error: SimpleMsg?) {
                failHandler.invoke(error?.content()?:"网络错误，加载失败，请重试")
            }

            override fun onRequestFinish(req: MApiRequest<OQWTvTmplConfigDetailResponse>?, result: OQWTvTmplConfigDetailResponse?) {
                if (result != null && result.statusCode == 2000 && result.detail != null) {
                    finishHandler.invoke(result.detail)
                } else {
                    failHandler.invoke(result?.errorDescription?: "网络错误，加载失败，请重试")
                }
            }
        })
    }
    return request
}

fun getShopAuthority(): MApiRequest<*>? {
    // Runs only on a main device with a known shop. The authorities are stored in
    // AuthorityLeaveManager only when the list is present, so a failed or non-2000 response leaves
    // the stored list unchanged.
    if (ShopConfigManager.getInstance().isClientLogin) return null
    if (shopId == 0) return null
    val request = BasicMApiRequest.mapiGet("http://mapi.queue.example/mapi/queue/getshopauthority.oqw", CacheType.DISABLED, OQWShopAuthorityResponse.DECODER)
    val service = HoraiServiceManager.mapiService()
    if (service != null) {
        service.exec(request, object : ModelRequestHandler<OQWShopAuthorityResponse>() {
            override fun onRequestFailed(req: MApiRequest<OQWShopAuthorityResponse>?, error: SimpleMsg?) {

            }

            override fun onRequestFinish(req: MApiRequest<OQWShopAuthorityResponse>?, result: OQWShopAuthorityResponse?) {
                if (result != null && result.statusCode == 2000) {
                    if (result.queueShopAuthorityList != null) {
                        AuthorityLeaveManager.getInstance().setAuthorityList(result.queueShopAuthorityList)
                    }
                }
            }
        })
    }
    return request

}

fun checkOrderDeal(orderViewId: String, failHandler: (String) -> Unit, finishHandler: (OQWDealWriteOffResponse) -> Unit): MApiRequest<OQWDealWriteOffResponse>? {
    // Success needs both statusCode 2000 and result.result true; otherwise failHandler gets the
    // server's text or a fixed message. On a client login it returns null and calls neither
    // handler, which callPromotionPrint avoids by checking the login first.
    if (ShopConfigManager.getInstance().isClientLogin) return null
    val list = mutableListOf<String>()
    list.add("orderviewid")
    list.add(orderViewId)
    val request = BasicMApiRequest.mapiPost("http://mapi.queue.example/mapi/queue/dealwriteoff.oqw", OQWDealWriteOffResponse.DECODER, *list.toTypedArray())
    val service = HoraiServiceManager.mapiService()
    if (service != null) {
        service.exec(request, object : ModelRequestHandler<OQWDealWriteOffResponse>() {
            override fun onRequestFailed(req: MApiRequest<OQWDealWriteOffResponse>?, error: SimpleMsg?) {
                failHandler.invoke(error?.content()?:"网络错误，核销失败")
            }

            override fun onRequestFinish(req: MApiRequest<OQWDealWriteOffResponse>?, result: OQWDealWriteOffResponse?) {
                if(result!= null && result.statusCode == 2000 && result.result) {
                    finishHandler.invoke(result)
                } else {
                    failHandler.invoke(result?.errorDescription?: "网络错误，核销失败")
                }
            }
        })
    }
    return request
}

/**
 * 通用修改门店配置
 */
fun updateShopConfig(params: ArrayList<String>, failHandler: (String) -> Unit, finishHandler: () -> Unit): MApiRequest<OQWResponse>? {
    // params must already be a flat key, value, key, value list, such as operatetype followed by
    // its code, because it is spread directly into the POST parameters.
    val request = BasicMApiRequest.mapiPost("http://mapi.queue.example/mapi/queue/updateshopconfig.oqw", OQWResponse.DECODER, *params.toTypedArray())
    val service = HoraiServiceManager.mapiService()
    if (service != null) {
        service.exec(request, object : ModelRequestHandler<OQWResponse>() {
            override fun onRequestFailed(req: MApiRequest<OQWResponse>?, error: SimpleMsg?) {
                failHandler.invoke(error?.content()?:"网络错误，请重试")
            }

            override fun onRequestFinish(req: MApiRequest<OQWResponse>?, result: OQWResponse?) {
                if(result!= null && result.statusCode == 2000) {
                    finishHandler.invoke()
                } else {
                    failHandler.invoke(result?.errorDescription?:"网络错误，请重试")
                }
            }
        })


    }
    return request

}

/**
 * 获取门店时间段模版
 */
fun getTimePeriodList(failHandler: (String) -> Unit, finishHandler: (List<OQWTimePeriodTemplate>) -> Unit): MApiRequest<*>? {
    // Only a main device with a known shop sends the request; otherwise it returns null and calls
    // neither handler. A missing templateList counts as failure, and the array is copied into a
    // List for finishHandler.
    if(ShopConfigManager.getInstance().isClientLogin) return null
    if (shopId == 0) return null
    val request = BasicMApiRequest.mapiGet("http://mapi.queue.example/mapi/queue/gettimeperiodtemplatelist.oqw", CacheType.DISABLED, OQWTimePeriodTemplateResponse.DECODER)
    val service = HoraiServiceManager.mapiService()
    if (service != null) {
        service.exec(request, object : ModelRequestHandler<OQWTimePeriodTemplateResponse>() {
            override fun onRequestFailed(req: MApiRequest<OQWTimePeriodTemplateResponse>?, error: SimpleMsg?) {
                failHandler.invoke(error?.content()?:"网络错误，请重试")
            }

            override fun onRequestFinish(req: MApiRequest<OQWTimePeriodTemplateResponse>?, result: OQWTimePeriodTemplateResponse?) {
                if(result!= null && result.statusCode == 2000 && result.templateList != null) {
                    finishHandler.invoke(result.templateList.toList())
                } else {
                    failHandler.invoke(result?.errorDescription?:"网络错误，请重试")
                }
            }
        })
    }
    return request
}
