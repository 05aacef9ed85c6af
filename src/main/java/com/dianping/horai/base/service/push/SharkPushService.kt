/*
 * Connects the app to SharkPush under the "queueOrder" push type and sends each incoming JSON push
 * to a listener chosen by its pushCode. Pushes with pushCode 200 are also posted on the default
 * EventBus as a message event. registerSharkPush opens the channel and unRegisterSharkPush closes
 * it. registerOrderPush and unRegisterOrderPush only flip a flag that decides whether received
 * pushes are handled, so call registerSharkPush first and registerOrderPush afterwards. All state
 * is kept in top-level variables shared across the whole process.
 */
package com.dianping.horai.base.service.push

import android.util.Log
import android.util.SparseArray
import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.horai.base.constants.MessageEventData
import com.dianping.horai.base.manager.HoraiServiceManager
import com.dianping.horai.base.manager.SingleBackService
import com.dianping.horai.base.mapimodel.OQWShopInfoAllResponse
import com.dianping.horai.base.model.MessageInfo
import com.dianping.horai.base.utils.isDebug
import com.dianping.horai.base.utils.sendNovaCodeLog
import com.dianping.horai.base.utils.shopId
import com.dianping.sharkpush.SharkPush
import com.dianping.sharkpush.SharkPushRequest
import com.dianping.sharkpush.SharkPushService
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject
import java.nio.charset.Charset

/**
 * Handle returned by registerPush; unRegisterSharkPush uses it to close the channel.
 */
var requestId:Int = 0

var loganRequestId = 0

var getShopInfoRequest: MApiRequest<OQWShopInfoAllResponse>? = null//shopinfo请求

/**
 * When false, onReceive drops each push, even though the SharkPush registration stays active.
 */
var isRegister = false

/**
 * Created lazily by addPushListener, so readers must check isInitialized first. Only one listener
 * is kept per pushCode, and a later add for the same code replaces the earlier one.
 */
lateinit var listeners: SparseArray<OnPushListener>

fun addPushListener(pushCode: Int, listener: OnPushListener) {
    if (!::listeners.isInitialized) {
        listeners = SparseArray()
    }
    listeners.put(pushCode, listener)
}

fun registerSharkPush(){

    SharkPush.setDebug(isDebug())

    requestId = SharkPush.registerPush("queueOrder", object : SharkPushRequest.PushCallback {
        override fun onReceive(pushType: String?, data:ByteArray?) {
            try {
                if (!isRegister){
                    return
                }

                // Pushes are ignored while no shop is set.
                if (shopId == 0){
                    return;
                }
                // Parsing and dispatch run on the SingleBackService handler rather than inside the
                // SharkPush callback.
                SingleBackService.getInstance().handleEvent(Runnable {
                    if (data != null){
                        val dataString = String(data, Charset.forName("utf-8"))
                        // The payload must be a UTF-8 JSON array whose elements are all JSON
                        // objects, otherwise the cast below fails.
                        val dataJsonArray = JSONArray(dataString)
                        sendNovaCodeLog(SharkPushService::class.java, "sharkPush",dataJsonArray.toString())
                        for (i in 0 until dataJsonArray.length()){
                            val dataObject = dataJsonArray.get(i) as JSONObject

                            // An element without pushCode gets -1 and reaches a listener only if
                            // one was added for -1.
                            val pushCode = if (dataObject.has("pushCode")) dataObject.getInt("pushCode") else -1
                            //post push结果到对应的listener内
                            if (::listeners.isInitialized) {
                                // The listener receives the whole array, the current element and
                                // the time of receipt.
                                listeners.get(pushCode)?.onReceive(dataJsonArray, dataObject, System.currentTimeMillis())
                            }

                            if (pushCode == 200) {
                                // Missing fields fall back to defaults. Each value is turned into
                                // a string and then parsed, so both 42 and "42" give 42L, but
                                // non-numeric text throws.
                                val messageId = if (dataObject.has("messageId")) dataObject["messageId"] else 1
                                val title = if (dataObject.has("title")) dataObject["title"] else ""
                                val url = if (dataObject.has("url")) dataObject["url"] else ""
                                val type = if (dataObject.has("type")) dataObject["type"] else 0
                                val createTime = if (dataObject.has("createTime")) dataObject["createTime"] else 0
                                val content = if (dataObject.has("content")) dataObject["content"] else ""
                                val status = if (dataObject.has("status")) dataObject["status"] else 0
                                val againPushCount = if (dataObject.has("againPushCount")) dataObject["againPushCount"] else 0

                                EventBus.getDefault().post(
                                    MessageEventData(
                                        "event_message_show",
                                        MessageInfo(messageId.toString().toLong(),title.toString(),content.toString(),createTime.toString().toLong(),url.toString(),status.toString().toInt(),type.toString().toInt(),againPushCount.toString().toInt())
                                    ))
                            }
                        }
                    }
                })
             }catch (e:Exception){
                sendNovaCodeLog(SharkPushService::class.java, "sharkPush",e)
            }
        }

        // The failure is logged remotely and to logcat. The logcat tag is pushType joined to
        // errorCode, e.g. "queueOrder5".
        override fun onError(pushType: String?, errorCode:Int, message:String?) {
            sendNovaCodeLog(SharkPushService::class.java, "sharkPush",message ?: errorCode.toString())
            Log.e("$pushType$errorCode", message ?: errorCode.toString())
        }
    })
}

fun registerOrderPush(){
    isRegister = true

}

fun unRegisterOrderPush(){
    isRegister = false

}

fun unRegisterSharkPush(){
    try {
        // A pending shop-info request is aborted before both push registrations are removed. Any
        // exception is only printed.
        if (getShopInfoRequest != null){
            HoraiServiceManager.mapiService()?.abort(getShopInfoRequest,null,true)
        }
        SharkPush.unRegisterPush(requestId)
        SharkPush.unRegisterPush(loganRequestId)
    }catch (e:Exception){
        e.printStackTrace()
    }
}
