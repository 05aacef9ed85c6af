/*
 * Subscribes the app to two server push channels through SharkPush and turns their JSON payloads
 * into app actions. The queueOrder channel carries arrays of order and message pushes. These
 * become QueueInfo records, EventBus refresh events and message popups, but only while isRegister
 * is true; registerOrderPush and unRegisterOrderPush set that flag separately from the channel
 * subscription. The sendLogan channel carries one object that starts a log upload, a forced logout
 * or a shop info reload. Registration ids and the pending shop info request are kept in top-level
 * variables so that unRegisterSharkPush, called after registerSharkPush, can cancel them.
 */
package com.dianping.horai.service

import android.text.TextUtils
import android.util.Log

import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.horai.constants.CommonConstants
import com.dianping.horai.constants.MessageEventData
import com.dianping.horai.constants.UpdateQueueEvent
import com.dianping.horai.dataservice.QueueDataEvent
import com.dianping.horai.initapplication.HoraiInitApp
import com.dianping.horai.mapimodel.OQWShopInfoAllResponse
import com.dianping.horai.base.model.MessageInfo
import com.dianping.horai.model.QueueInfo
import com.dianping.horai.utils.convertOnlineQueue
import com.dianping.horai.utils.getShopAllInfo
import com.dianping.horai.utils.getShopId
import com.dianping.horai.utils.mapiService
import com.dianping.horai.utils.postDeviceInfo
import com.dianping.horai.utils.pushNewOrder
import com.dianping.horai.utils.sendNovaCodeLog
import com.dianping.networklog.Logan
import com.dianping.sharkpush.SharkPush
import com.dianping.sharkpush.SharkPushRequest
import com.dianping.sharkpush.SharkPushService

import java.nio.charset.Charset

import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject

//渠道派单rid
var requestId = 0
//logan rid
var loganRequestId = 0

/**
 * Checked on every queueOrder payload; while it is false those pushes are dropped, even though the
 * channel stays subscribed.
 */
var isRegister = false

/**
 * The last shop info request started by a 1002 code, kept so that unRegisterSharkPush can abort
 * it; it stays null until such a code arrives.
 */
var getShopInfoRequest: MApiRequest<OQWShopInfoAllResponse>? = null

/**
 * Each call overwrites requestId and loganRequestId, so unRegisterSharkPush only reaches the
 * subscriptions from the latest call.
 */
fun registerSharkPush() {
    requestId = SharkPush.registerPush("queueOrder", object : SharkPushRequest.PushCallback {
        override fun onReceive(cmd: String?, resp: ByteArray?) {
            try {
                if (isRegister && resp != null) {
                    // The payload is a UTF-8 JSON array. One try covers the whole loop, so a bad
                    // element (not an object, or a non-numeric int field) stops the rest of the
                    // array from being handled, and the error is reported through sendNovaCodeLog.
                    val jsonArray = JSONArray(String(resp, Charset.forName("utf-8")))
                    val length = jsonArray.length()
                    for (i in 0 until length) {
                        val jsonObject = jsonArray.get(i) as JSONObject
                        val pushCode = if (jsonObject.has("pushCode")) {
                            jsonObject.getInt("pushCode")
                        } else {
                            -1
                        }
                        // A code that matches none of the listed constants falls through with no
                        // action.
                        when (pushCode) {
                            //接单
                            CommonConstants.SHARK_QUEUE_TAKE, CommonConstants.SHARK_QUEUE_CANCEL, CommonConstants.SHARk_QUEUE_SCAN -> {
                                // Take, cancel and scan pushes share one path. Missing fields fall
                                // back to defaults (tableType 1, source 1, peopleCount 0,
                                // scanCodeStatus 0, empty strings) before convertOnlineQueue
                                // builds the QueueInfo.
                                val dealList: ArrayList<QueueInfo> = ArrayList()
                                val orderId = if (jsonObject.has("orderViewId")) {
                                    jsonObject.getString("orderViewId")
                                } else {
                                    ""
                                }
                                val tableType = if (jsonObject.has("tableType")) {
                                    jsonObject.getInt("tableType")
                                } else {
                                    1
                                }
                                val source = if (jsonObject.has("source")) {
                                    jsonObject.getInt("source")
                                } else {
                                    1
                                }
                                val peopleCount = if (jsonObject.has("peopleCount")) {
                                    jsonObject.getInt("peopleCount")
                                } else {
                                    0
                                }
                                val phoneNo = if (jsonObject.has("phoneNo")) {
                                    jsonObject.optString("phoneNo")
                                } else {
                                    ""
                                }
                                val orderRemark = if (jsonObject.has("orderRemark")) {
                                    jsonObject.optString("orderRemark")
                                } else {
                                    ""
                                }
                                val scanCodeStatus = if (jsonObject.has("scanCodeStatus")) {
                                    jsonObject.getInt("scanCodeStatus")
                                } else {
                                    0
                                }
                                val queueInfo = convertOnlineQueue(pushCode, orderId, tableType, source, peopleCount, phoneNo, orderRemark, scanCodeStatus)
                                // A record whose orderViewId comes back empty is not passed on,
                                // but the refresh events below are still posted and pushNewOrder
                                // still runs, with an empty list.
                                if (!TextUtils.isEmpty(queueInfo.orderViewId)) {
                                    dealList.add(queueInfo)
                                }

                                //更新座位信息
                                EventBus.getDefault().post(UpdateQueueEvent(true))
                                //刷新队列信息
                                EventBus.getDefault().post(QueueDataEvent())

                                // The events are posted once per element, so an array with three
                                // order pushes posts six events and calls pushNewOrder three
                                // times.
                                pushNewOrder(dealList)
                            }
                            CommonConstants.SHARK_MESSAGE_NEW -> {
                                // Message fields are read with get and converted through toString,
                                // so a value sent as a JSON string or as a number both work: "42"
                                // and 42 each give 42L. A non-numeric value throws and ends the
                                // loop.
                                val messageId = if (jsonObject.has("messageId")) {
                                    jsonObject.get("messageId")
                                } else {
                                    1
                                }
                                val title = if (jsonObject.has("title")) {
                                    jsonObject.get("title")
                                } else {
                                    ""
                                }
                                val url = if (jsonObject.has("url")) {
                                    jsonObject.get("url")
                                } else {
                                    ""
                                }
                                val type = if (jsonObject.has("type")) {
                                    jsonObject.get("type")
                                } else {
                                    0
                                }
                                val createTime = if (jsonObject.has("createTime")) {
                                    jsonObject.get("createTime")
                                } else {
                                    0
                                }
                                val content = if (jsonObject.has("content")) {
                                    jsonObject.get("content")
                                } else {
                                    ""
                                }
                                val status = if (jsonObject.has("status")) {
                                    jsonObject.get("status")
                                } else {
                                    0
                                }
                                val againPushCount = if (jsonObject.has("againPushCount")) {
                                    jsonObject.get("againPushCount")
                                } else {
                                    0
                                }
                                // When a field is absent, messageId defaults to 1, createTime,
                                // status, type and againPushCount to 0, and title, url and content
                                // to empty text.
                                EventBus.getDefault().post(MessageEventData("event_message_show", MessageInfo(messageId.toString().toLong(), title.toString(), content.toString(), createTime.toString().toLong(), url.toString(), status.toString().toInt(), type.toString().toInt(), againPushCount.toString().toInt())))
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                sendNovaCodeLog(SharkPushService::class.java, "sharkPush", e)
            }
        }

        override fun onError(cmd: String?, code: Int, msg: String?) {
            // Errors go both to sendNovaCodeLog and to logcat. The tag joins cmd and code, so
            // queueOrder and 5 give queueOrder5, and the message falls back to the code when msg
            // is null.
            sendNovaCodeLog(SharkPushService::class.java, "sharkPush", msg ?: code.toString())
            Log.e(cmd + code, msg ?: code.toString())
        }
    })

    loganRequestId = SharkPush.registerPush("sendLogan", object : SharkPushRequest.PushCallback {
        override fun onReceive(cmd: String?, resp: ByteArray?) {
            if (resp != null) {
                try {
                    // Unlike queueOrder, this channel sends a single JSON object, and it is
                    // handled whether or not isRegister is set.
                    val jsonObject = JSONObject(String(resp, Charset.forName("utf-8")))
                    // logTime takes precedence: an object that has both logTime and code is
                    // handled only as a log request.
                    if (jsonObject.has("logTime")) {
                        val logTime = jsonObject.getString("logTime") ?: ""
                        if (!TextUtils.isEmpty(logTime)) {
                            val dates = arrayOf(logTime)
                            // The id joins the shop id and the current milliseconds, so shop 123
                            // at 456 ms gives 123_456.
                            val uniqueid = "${getShopId()}_${System.currentTimeMillis()}"
                            Logan.s(dates, uniqueid)
                        }
                    } else if (jsonObject.has("code")) {
                        val code = jsonObject.getInt("code")
                        when (code) {
                            1003 -> {
                                // Code 1003 logs out with the server's msg when one is present,
                                // otherwise with this built-in text.
                                var msg = "账户出现问题，请重新登录"
                                if (jsonObject.has("msg")) {
                                    msg = jsonObject.getString("msg")
                                }
                                HoraiInitApp.getInstance().callLogout(msg)
                            }
                            1002 -> {
                                // Code 1002 reloads shop info and keeps the request for
                                // unRegisterSharkPush; other codes are ignored.
                                getShopInfoRequest = getShopAllInfo()
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Failures on this channel are only printed, not reported through
                    // sendNovaCodeLog as on the order channel.
                    e.printStackTrace()
                }
            }
        }

        override fun onError(cmd: String?, code: Int, msg: String?) {
            Log.e(cmd + code, msg ?: code.toString())
        }

    })

    val statusListener = SharkPush.StatusListener {
        sendNovaCodeLog(SharkPushService::class.java, "sharkPush", "StatusListener:$it")
        //当前设备保活运行状态改变
        postDeviceInfo(2)
    }
}

fun unRegisterSharkPush() {
    // Aborts any pending shop info request and drops both channel subscriptions. isRegister is
    // left as it is, so unRegisterOrderPush has to be called separately to clear it.
    mapiService().abort(getShopInfoRequest, null, true)
    SharkPush.unRegisterPush(requestId)
    SharkPush.unRegisterPush(loganRequestId)
}

fun registerOrderPush() {
    // Turns on order and message handling for the queueOrder channel, which registerSharkPush has
    // already subscribed.
    isRegister = true
}

fun unRegisterOrderPush() {
    isRegister = false
}
