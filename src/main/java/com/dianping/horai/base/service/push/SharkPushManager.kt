/*
 * Receives Shark push messages on the "queueOrder" channel and passes them on. Each payload is a
 * UTF-8 JSON array of items. When a remote switch is on, items with pushCode 1 are reported first.
 * If order push is enabled, the array is then parsed again on a background service. There it goes
 * to listeners keyed by pushCode and to the catch-all code 100, cloud listeners get each item's
 * JSON text, and code 200 items become a message-show event on EventBus. AppLifeManager drives the
 * channel registration through onStart and onDestroy, while isRegister separately gates dispatch.
 */
package com.dianping.horai.base.service.push

import android.text.TextUtils
import android.util.SparseArray
import com.dianping.horai.base.constants.MessageEventData
import com.dianping.horai.base.manager.AppLifeManager
import com.dianping.horai.base.manager.HornConfigManager
import com.dianping.horai.base.manager.IManagerLife
import com.dianping.horai.base.manager.SingleBackService
import com.dianping.horai.base.model.MessageInfo
import com.dianping.horai.base.utils.currentTimeMillis
import com.dianping.horai.base.utils.getShopId
import com.dianping.horai.base.utils.isDebug
import com.dianping.horai.base.utils.reportQueue
import com.dianping.horai.base.utils.sendNovaCodeLog
import com.dianping.horai.base.utils.sendNovaCodeLogI
import com.dianping.sharkpush.SharkPush
import com.dianping.sharkpush.SharkPushRequest
import com.dianping.sharkpush.SharkPushService
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject
import kotlin.LazyThreadSafetyMode

class SharkPushManager : IManagerLife {

    companion object {
        /**
         * Created on first access; its init then registers the instance with AppLifeManager.
         */
        val instance: SharkPushManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            SharkPushManager()
        }
    }

    /**
     * Registering here means onStart and onDestroy arrive from AppLifeManager, so the push channel
     * follows the app lifecycle.
     */
    init {
        SharkPush.setDebug(isDebug())
        AppLifeManager.getInstance().register(this)
    }

    /**
     * Handle returned by SharkPush.registerPush, kept so unRegisterSharkPush can cancel that
     * registration; 0 until registered.
     */
    var requestId: Int = 0

    /**
     * One listener per pushCode. Code 100 receives the whole array with a null item.
     */
    var listeners: SparseArray<OnPushListener> = SparseArray()

    /**
     * Set only by registerOrderPush and unRegisterOrderPush; while false, handlerPush reports but
     * dispatches nothing.
     */
    var isRegister: Boolean = false

    override fun onStart() {
        registerSharkPush()
    }

    override fun onDestroy() {
        unRegisterSharkPush()
    }

    /**
     * Puts into a SparseArray, so a second listener for the same code replaces the first.
     */
    fun addPushListener(code: Int, listener: OnPushListener) {
        listeners.put(code, listener)
    }

    /**
     * Cloud-mode listeners, keyed by pushCode like listeners; each gets its item as JSON text.
     */
    var cloudListeners: SparseArray<OnCloudPushListener> = SparseArray()

    fun addCloudPushListener(code: Int, listener: OnCloudPushListener) {
        cloudListeners.put(code, listener)
    }

    /**
     * Removes the listener of that code only if it is still this one.
     */
    fun removeCloudPushListener(code: Int, listener: OnCloudPushListener) {
        // Identity check, so a caller removing its own listener cannot drop a newer one put under
        // the same code.
        if (cloudListeners[code] === listener) {
            cloudListeners.remove(code)
        }
    }

    //注册消息推送
    fun registerSharkPush() {
        // Each call replaces requestId with the new handle.
        requestId = SharkPush.registerPush(
            "queueOrder",
            false,
            true,
            object : SharkPushRequest.PushCallback {
                override fun onReceive(cmd: String?, resp: ByteArray?) {
                    try {
                        // Catches only what handlerPush throws on this thread; the dispatch it
                        // queues runs later in a Runnable, outside this try.
                        handlerPush(resp)
                    } catch (ex: Exception) {
                        sendNovaCodeLog(SharkPushService::class.java, "sharkPush", ex)
                    }
                }

                override fun onError(cmd: String?, errorType: Int, error: String?) {
                    // Falls back to the numeric error type when no message text is given.
                    val errorMsg = error ?: errorType.toString()
                    sendNovaCodeLog(SharkPushService::class.java, "sharkPush", errorMsg)
                }
            })
    }

    fun handlerPush(resp: ByteArray?) {
        try {
            // Report pass: any exception here is swallowed, so a malformed payload still reaches
            // the dispatch step below.
            if (HornConfigManager.sharkPushReportSwitch && null != resp) {
                val message = String(resp, charset("utf-8"))
                val messageList = JSONArray(message)
                for (index in 0 until messageList.length()) {
                    val itemObj = messageList.get(index) as JSONObject
                    // A missing pushCode becomes -1.
                    val pushCode = if (itemObj.has("pushCode")) itemObj.getInt("pushCode") else -1
                    val orderViewId =
                        if (itemObj.has("orderViewId")) itemObj.getString("orderViewId") else ""
                    // E.g. {"pushCode":1,"orderViewId":"A1"} is reported with "A1"; pushCode 1
                    // with an empty or missing orderViewId is skipped.
                    if (pushCode == 1 && !TextUtils.isEmpty(orderViewId)) {
                        val now = currentTimeMillis()
                        reportQueue(
                            orderViewId,
                            9,
                            now,
                            now,
                            1,
                            false,
                            needClickLog = false,
                            clientNode = null
                        )
                    }
                }
            }
        } catch (ex: Exception) {
        }
        // Only dispatch is gated here; the report pass above runs regardless.
        if (!isRegister) return
        // Taken before queuing, so listeners get the arrival time rather than the time the
        // Runnable runs.
        val nowTime = currentTimeMillis()
        SingleBackService.getInstance().handleCoreEvent(Runnable {
            if (0 == getShopId()) return@Runnable //未设置门店id的时候直接不处理
            resp?.let {
                val message = String(it, charset("utf-8"))
                val messageList = JSONArray(message)
                // The catch-all listener sees the array once, before per-item dispatch; an item
                // whose pushCode is 100 reaches it a second time with that item.
                listeners[100]?.onReceive(messageList, null, nowTime)
                for (index in 0 until messageList.length()) {
                    // A non-object element throws ClassCastException, which ends this Runnable and
                    // skips the remaining items and the log.
                    val itemObj = messageList.get(index) as JSONObject
                    val pushCode = if (itemObj.has("pushCode")) itemObj.getInt("pushCode") else -1
                    //推送逻辑
                    listeners[pushCode]?.onReceive(messageList, itemObj, nowTime)
                    // Both an order listener and a cloud listener may fire for the same code.
                    cloudListeners[pushCode]?.onReceive(itemObj.toString())
                    // Missing fields take defaults, e.g. messageId 1 and type 0. Values go through
                    // toString, so "createTime":"5" and 5 both give 5L, while non-numeric text
                    // throws NumberFormatException.
                    if (pushCode == 200) {
                        val messageId =
                            if (itemObj.has("messageId")) itemObj.get("messageId") else 1
                        val title = if (itemObj.has("title")) itemObj.get("title") else ""
                        val url = if (itemObj.has("url")) itemObj.get("url") else ""
                        val type = if (itemObj.has("type")) itemObj.get("type") else 0
                        val createTime =
                            if (itemObj.has("createTime")) itemObj.get("createTime") else 0
                        val content = if (itemObj.has("content")) itemObj.get("content") else ""
                        val status = if (itemObj.has("status")) itemObj.get("status") else 0
                        val againPushCount =
                            if (itemObj.has("againPushCount")) itemObj.get("againPushCount") else 0
                        // Posted from the background service's thread.
                        EventBus.getDefault().post(
                            MessageEventData(
                                "event_message_show",
                                MessageInfo(
                                    messageId.toString().toLong(),
                                    title.toString(),
                                    content.toString(),
                                    createTime.toString().toLong(),
                                    url.toString(),
                                    status.toString().toInt(),
                                    type.toString().toInt(),
                                    againPushCount.toString().toInt()
                                )
                            )
                        )
                    }
                }
                // Logs the full array only after all items were dispatched without an exception.
                sendNovaCodeLogI(
                    SharkPushService::class.java,
                    "sharkPush",
                    messageList.toString()
                )
            }
        })
    }

    /**
     * Enables dispatch only; the Shark channel registration is untouched.
     */
    fun registerOrderPush() {
        isRegister = true
    }

    fun unRegisterOrderPush() {
        isRegister = false
    }

    /**
     * Failures are only printed, and requestId keeps its old value afterwards.
     */
    fun unRegisterSharkPush() {
        try {
            SharkPush.unRegisterPush(requestId)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
