/*
 * Analytics and diagnostic logging helpers that share one memory-pressure level. changeLogState
 * samples system memory into the file-level logState. The logging functions read it: click logs
 * stop at STATUS_BLOCK, Sniffer logs stop from STATUS_RISK up, and view logs never check it. Every
 * Statistics event carries the shop and app fields built by addCommonParameter. reportQueue posts
 * a queue report through the mapi service and can also send the same figures as a click log.
 */
package com.dianping.horai.base.utils

import android.app.ActivityManager
import android.content.Context
import com.dianping.dataservice.mapi.BasicMApiRequest
import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.dataservice.mapi.ModelRequestHandler
import com.dianping.horai.base.initapplication.AppContext
import com.dianping.horai.base.manager.HoraiServiceManager
import com.dianping.horai.base.manager.UUidManager
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.mapimodel.OQWResponse
import com.dianping.model.SimpleMsg
import com.meituan.android.common.sniffer.Sniffer
import com.meituan.android.common.statistics.Statistics
import com.meituan.android.common.statistics.utils.AppUtil
import org.json.JSONObject

/**
 * The levels are ordered so that the gates can compare with >=: a higher number means more logging
 * is dropped.
 */
const val STATUS_SMOOTH = 0
const val STATUS_RISK = 1
const val STATUS_BLOCK = 2

/**
 * In this file, only changeLogState assigns this value. It starts at STATUS_SMOOTH, so everything
 * is logged until changeLogState first runs.
 */
var logState: Int = STATUS_SMOOTH

/**
 * 根据 (totalMem - availMem) / totalMem 的比例和 lowMemory 标志更新 logState
 */
fun changeLogState() {
    try {
        // A missing service returns early and leaves logState at its previous level.
        val activityManager = AppContext.application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager? ?: return
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        val availMem = memoryInfo.availMem.toDouble()
        val totalMem = memoryInfo.totalMem.toDouble()

        try {
            // This is double division, so a totalMem of 0 gives NaN or negative infinity instead
            // of an exception. Both fail the thresholds, which gives STATUS_SMOOTH unless
            // lowMemory is set.
            val memState = (totalMem - availMem) / totalMem

            // Thresholds on (totalMem - availMem) / totalMem: 0.85 or more (or the lowMemory flag) gives
            // STATUS_BLOCK, 0.7 up to 0.85 gives STATUS_RISK. For example, 3.4 GB of 4 GB is 0.85
            // and blocks.
            logState = if (memState >= 0.85 || memoryInfo.lowMemory) {
                sendNovaCodeLog(ActivityManager::class.java, "lowMemory_block",
                        "memState: $memState, lowMemory: ${memoryInfo.lowMemory}")
                STATUS_BLOCK
            } else if (memState >= 0.7) {
                sendNovaCodeLog(ActivityManager::class.java, "lowMemory_risk",
                        "memState: $memState, lowMemory: ${memoryInfo.lowMemory}")
                STATUS_RISK
            } else {
                STATUS_SMOOTH
            }
        } catch (e: Exception) {
            // logState is assigned only after the whole if expression finishes, so an exception
            // inside a branch leaves the old level in place.
            sendNovaCodeLog(ActivityManager::class.java, "changeLogState", e)
        }
    } catch (e: Exception) {
        sendNovaCodeLog(ActivityManager::class.java, "changeLogState", e)
    }

}

fun LogClick(obj: Any, pageId: String, bid: String) {
    // Under STATUS_BLOCK the click is dropped entirely and nothing is kept for later.
    if (logState >= STATUS_BLOCK) {
        return
    }
    val pageInfoKey = getPageInfoKey(obj)
    Statistics.getChannel().writeModelClick(pageInfoKey, bid, addCommonParameter(null), pageId)
}

fun LogClick(obj: Any, pageId: String, bid: String, parameter: HashMap<String, Any>) {
    if (logState >= STATUS_BLOCK) {
        return
    }
    val pageInfoKey = getPageInfoKey(obj)
    Statistics.getChannel().writeModelClick(pageInfoKey, bid, addCommonParameter(parameter), pageId)
}

/**
 * View events skip the logState check, so they are written even under STATUS_BLOCK.
 */
fun LogView(obj: Any, pageId: String) {
    val pageInfoKey = getPageInfoKey(obj)
    Statistics.getChannel().writePageView(pageInfoKey, pageId, addCommonParameter(null))
}

fun LogView(obj: Any, pageId: String, parameter: HashMap<String, Any>) {
    val pageInfoKey = getPageInfoKey(obj)
    Statistics.getChannel().writePageView(pageInfoKey, pageId, addCommonParameter(parameter))
}

/**
 * Passing a bid switches from writePageView to writeModelView, which files the event under that
 * bid.
 */
fun LogView(obj: Any, pageId: String, bid: String, parameter: HashMap<String, Any>) {
    val pageInfoKey = getPageInfoKey(obj)
    Statistics.getChannel().writeModelView(pageInfoKey, bid, addCommonParameter(parameter), pageId)
}

fun LogView(obj: Any, pageId: String, bid: String) {
    val pageInfoKey = getPageInfoKey(obj)
    Statistics.getChannel().writeModelView(pageInfoKey, bid, addCommonParameter(null), pageId)
}

/**
 * A fresh map is built on each call. Caller entries are added last, so they override common keys:
 * a caller "shopid" replaces the shop's id.
 */
fun addCommonParameter(additionalParameter: HashMap<String, Any>?): HashMap<String, Any> {
    val map = HashMap<String, Any>()
    // Exceptions here are swallowed, and the map holds only the keys put before the failure. A
    // failing getPackageInfo therefore returns an empty map, without the caller's entries.
    try {
        val pm = app().packageManager
        val info = pm.getPackageInfo(app().packageName, 0)
        val verCode = info.versionCode

        map["shopid"] = shopId
        map["shop_name"] = ShopConfigManager.getInstance().shopName
        map["unionId"] = UUidManager.getUUid()
        map["version"] = verCode
        map["channel"] = getChannel(app())
        map["is_test"] = isDebug()
        map["poi_id"] = shopId

        if (additionalParameter != null) {
            map.putAll(additionalParameter)
        }

    } catch (e: Exception) {
    }

    return map
}

/**
 * A String is used as the page key as it is. Any other object, such as the Class that reportQueue
 * passes, goes through AppUtil.generatePageInfoKey.
 */
private fun getPageInfoKey(obj: Any): String {
    if (obj is String) {
        return obj
    }

    return AppUtil.generatePageInfoKey(obj)
}

fun sLogNormal(module: String, type: String) {
    // Sniffer logs stop one level earlier than click logs, from STATUS_RISK up.
    if (logState >= STATUS_RISK) {
        return
    }
    val random = Math.random()
    if (module == "sync_order" && random < 0.3 && random > 0.5) {
        return
    }
    Sniffer.normal("horai", module, type)
}

fun sLogSmell(module: String, type: String, desc: String, log: String) {
    if (logState >= STATUS_RISK) {
        return
    }
    val random = Math.random()
    if (module == "sync_order" && random < 0.4 && random > 0.5) {
        return
    }
    Sniffer.smell("horai", module, type, desc, log)
}

/**
 * OQW 数据上报
 */
fun reportQueue(orderViewId: String, reportStatus: Int, reportTime: Long,
                startPushTime: Long, from: Int, mapiResult: Boolean, count: Int = 1,
                needClickLog: Boolean, clientNode: String?) {
    // The time is read once, so the JSON body and the click log report the same mapiTime.
    val nowTime = currentTimeMillis()
    // Keys and values alternate as strings and are spread into mapiPost as varargs. For example,
    // with startPushTime 1000, reportTime 1500 and now 1800, totalTime is 500 and mapiTime is 300.
    val param = arrayListOf(
            "orderviewid", orderViewId,
            "reportstatus", reportStatus.toString(),
            "reporttime", reportTime.toString(),
            "reportcontent",
            JSONObject().apply {
                put("clientNode", clientNode ?: "")
                put("startTime", startPushTime)
                put("mapiTime", nowTime - reportTime)
                put("totalTime", reportTime - startPushTime)
                put("from", from)
                put("mapiResult", mapiResult)
                put("count", count)
            }.toString()
    )
    val request = BasicMApiRequest.mapiPost("http://mapi.service.example/mapi/queue/queuedatareport.oqw",
            OQWResponse.DECODER, *param.toTypedArray())
    // When mapiService() returns null, no request is sent, but the click log below still runs.
    HoraiServiceManager.mapiService()?.exec(request, object : ModelRequestHandler<OQWResponse>() {
        override fun onRequestFailed(req: MApiRequest<OQWResponse>?, error: SimpleMsg?) {
        }

        override fun onRequestFinish(req: MApiRequest<OQWResponse>?, result: OQWResponse?) {
        }
    })
    // The click log repeats the JSON fields as typed values and passes through LogClick's
    // STATUS_BLOCK gate.
    if (needClickLog) {
        val hashMap = HashMap<String, Any>()
        hashMap["orderviewid"] = orderViewId
        hashMap["reportstatus"] = reportStatus
        hashMap["reporttime"] = reportTime
        hashMap["startTime"] = startPushTime
        hashMap["mapiTime"] = nowTime - reportTime
        hashMap["totalTime"] = reportTime - startPushTime
        hashMap["from"] = from
        hashMap["mapiResult"] = mapiResult
        hashMap["count"] = count
        LogClick(MApiRequest::class.java, "c_order_b_8jnlhsrz", "b_order_b_w4sd0o0v_mc", hashMap)
    }
}

/**
 * Click log of the cloud-mode screens; a non-empty extra value goes along as "extra".
 */
fun LogClickCloudMode(obj: Any, pageId: String, bid: String, extra: String) {
    // An empty extra adds no "extra" key at all.
    if (extra.isEmpty()) {
        LogClick(obj, pageId, bid)
    } else {
        LogClick(obj, pageId, bid, hashMapOf<String, Any>("extra" to extra))
    }
}

/** Operation log line under a log tag (kept in the device log). */
fun debugLog(tag: String, message: String?) {
    // A null message is written as an empty line.
    android.util.Log.d(tag, message ?: "")
}

/** Error log line under a log tag (kept in the device log). */
fun errorLog(tag: String, message: String?) {
    android.util.Log.e(tag, message ?: "")
}

/** Operation record that should survive for later diagnosis (kept in the device log). */
fun writeToLogan(tag: String, message: String?) {
    // The line goes to android.util.Log at info level, the same sink debugLog and errorLog use.
    android.util.Log.i(tag, message ?: "")
}
