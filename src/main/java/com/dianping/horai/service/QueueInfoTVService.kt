/*
 * Pushes queue and calling-number data to one paired TV over a socket and watches that link for
 * silence. A main-thread Handler runs three self-rescheduling loops: resend the queue list every 2
 * s, expire shown calls every 2 s, and check for heartbeat timeout every 10 s. Each outgoing
 * payload is JSON wrapped by md5TVJson with a socket code and sent on its own QueueSendThread.
 * Replies come back through valueCall, which stamps lastSocketTime and posts TVData events.
 * onEvent consumes those and QueueData events, updating SocketConnectHelper and the incallList
 * that feeds every push.
 */
package com.dianping.horai.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.webkit.ValueCallback

import com.dianping.codelog.NovaCodeLog
import com.dianping.horai.constants.QueueData
import com.dianping.horai.constants.TVData
import com.dianping.horai.manager.config.ConfigManager
import com.dianping.horai.model.QueueInfo
import com.dianping.horai.utils.getQueueInfoList
import com.dianping.horai.utils.md5TVJson
import com.dianping.horai.utils.numberFormat
import com.dianping.horai.utils.stackTraceToString

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class QueueInfoTVService : Service() {

    companion object {
        /**
         * Handler message ids, one per repeating loop.
         */
        const val MESSAGE_SEND_QUEUEINFO = 0x101
        const val MESSAGE_SEND_CHECK_TIME = 0x102
        const val MESSAGE_RECIVE_CHECK_SOCKET = 0x103

        /**
         * Socket codes: 1001, 1003 and 2001 are passed to md5TVJson for sending, while 1002, 1004
         * and 2000 are matched against the "code" field of replies in valueCall.
         */
        const val SOCKET_CODE_SEND_SHOP_VERSION = 1001
        const val SOCKET_CODE_CONNECTED = 1002
        const val SOCKET_CODE_SEND_DISCONNECT = 1003
        const val SOCKET_CODE_ALREADY_CONNECTED = 1004

        const val SOCKET_CODE_HEART_BEAT = 2000
        const val SOCKET_CODE_SEND_QUEUELIST = 2001

        /**
         * Any exception from starting the service is caught and only its stack trace is printed.
         */
        fun startService(context: Context) {
            val intent = Intent(context, QueueInfoTVService::class.java)
            try {
                context.startService(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Time of the last CONNECTED or heartbeat reply, compared with the clock by
     * checkSocketConnect.
     */
    private var lastSocketTime: Long = 0
    /**
     * Newest call sits at index 0, holds at most 4 entries, and never holds two entries with the
     * same flag and num.
     */
    private val incallList = mutableListOf<QueueInfoIncall>()

    /**
     * Equality and hash use only flag and num and ignore time, so List.remove finds an entry by
     * its queue number alone.
     */
    class QueueInfoIncall(var queue: QueueInfo, var time: Long) {
        override fun equals(other: Any?): Boolean {
            return other is QueueInfoIncall && other.queue.flag == this.queue.flag && other.queue.num == this.queue.num
        }

        override fun hashCode(): Int {
            var result = queue.flag.hashCode()
            result = 31 * result + queue.num
            return result
        }
    }

    /**
     * Each case re-posts itself, so a loop keeps running until disconnectSocket or onDestroy
     * removes its messages. The queue loop removes pending copies first, so repeated
     * onStartCommand calls still leave one 2 s send loop.
     */
    val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            when (msg?.what) {
                MESSAGE_SEND_QUEUEINFO -> {
                    sendQueueInfo()
                    removeMessages(MESSAGE_SEND_QUEUEINFO)
                    sendEmptyMessageDelayed(MESSAGE_SEND_QUEUEINFO, 2_000)
                }
                MESSAGE_SEND_CHECK_TIME -> {
                    checkTime()
                    sendEmptyMessageDelayed(MESSAGE_SEND_CHECK_TIME, 2_000)
                }
                MESSAGE_RECIVE_CHECK_SOCKET -> {
                    checkSocketConnect()
                    sendEmptyMessageDelayed(MESSAGE_RECIVE_CHECK_SOCKET, 10_000)
                }
            }
        }
    }

    /**
     * Example: last heartbeat at t=0 and still connected, so the first check after t=60 s posts
     * event_tv_timeout. onEvent handles that event with disconnectSocket, which stops all three
     * loops.
     */
    private fun checkSocketConnect() {
        if (System.currentTimeMillis() - lastSocketTime > 60_000 && SocketConnectHelper.getInstance().isConnected) {
            NovaCodeLog.e(javaClass, "QueueInfoTVService", "disconnectTVServerTimeOut")
            EventBus.getDefault().post(TVData("event_tv_timeout", "", SocketConnectHelper.getInstance().ipAddress ?: "", false))
        }
    }
    /**
     * optInt returns 0 when "code" is absent, so such replies and unknown codes fall through the
     * when and are ignored. Only JSONException is caught here.
     */
    private val valueCall = ValueCallback<String> {
        try {
            val json = JSONObject(it)
            val code = json.optInt("code")
            when (code) {
                // On CONNECTED, the time is stamped before the check loop starts so the first
                // check does not time out at once. The posted event marks the helper connected,
                // and the queue list is pushed right away instead of waiting for the next 2 s
                // tick.
                SOCKET_CODE_CONNECTED -> {
                    val tvInfo = json.optJSONObject("tvInfo")
                    val tvName = tvInfo.optString("name")
                    lastSocketTime = System.currentTimeMillis()
                    handler.sendEmptyMessage(MESSAGE_RECIVE_CHECK_SOCKET)

                    EventBus.getDefault().post(TVData("event_tv_connected", tvName, SocketConnectHelper.getInstance().ipAddress ?: "", false))

                    sendQueueInfo()

                    SocketConnectHelper.getInstance().isConnect2Another = false
                }
                SOCKET_CODE_HEART_BEAT -> {
                    lastSocketTime = System.currentTimeMillis()
                }
                // The TV reports another client. The posted event clears tvName and isConnected in
                // onEvent.
                SOCKET_CODE_ALREADY_CONNECTED -> {
                    NovaCodeLog.e(javaClass, "QueueInfoTVService", "already connected a client")
                    EventBus.getDefault().post(TVData("event_tv_disconnect", "", SocketConnectHelper.getInstance().ipAddress ?: "", false))
                    SocketConnectHelper.getInstance().isConnect2Another = true
                }
            }

        } catch (e: JSONException) {
            e.printStackTrace()
            NovaCodeLog.e(javaClass, "QueueInfoTVService", e.stackTraceToString())
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    // Drops the first call that has been shown on the TV for more than 20 seconds
    private fun checkTime() {
        // Only the first match is expired per call, so with the 2 s loop several stale calls leave
        // 2 s apart. Entries whose isInCallForTv is already false are skipped and stay until
        // removeQ.
        var qq: QueueInfoIncall? = null
        for (index in incallList.indices) {
            val q = incallList[index]
            if (System.currentTimeMillis() - q.time > 20000 && q.queue.isInCallForTv) {
                q.queue.isInCallForTv = false
                qq = q
                break
            }
        }
        qq?.let {
            incallList.remove(it)
        }
    }

    override fun onCreate() {
        super.onCreate()
        // If registration throws, the failure is logged and the service runs without receiving any
        // events.
        try {
            EventBus.getDefault().register(this)
        } catch (e: Exception) {
            e.printStackTrace()
            NovaCodeLog.e(javaClass, "QueueInfoTVService", e.stackTraceToString())
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        // Starts both 2 s loops and sends the shop info once. The heartbeat-check loop starts only
        // on a CONNECTED reply.
        handler.sendEmptyMessage(MESSAGE_SEND_QUEUEINFO)

        handler.sendEmptyMessage(MESSAGE_SEND_CHECK_TIME)

        sendShopInfo()

        NovaCodeLog.e(javaClass, "onStartCommand")

        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again.
        return Service.START_STICKY
    }

    /**
     * Sends the shop name with code 1001 to the current ipAddress.
     */
    private fun sendShopInfo() {
        val json2TV = JSONObject()
        with(json2TV) {
            put("shopName", ConfigManager.shopInfo.name)
        }
        QueueSendThread(md5TVJson(json2TV, SOCKET_CODE_SEND_SHOP_VERSION).toString(), SocketConnectHelper.getInstance().ipAddress, valueCall).start()
    }

    /**
     * Every call starts a new sending thread on each push.
     */
    fun sendQueueInfo() {
        QueueSendThread(getCallingInfoList(), SocketConnectHelper.getInstance().ipAddress, valueCall).start()
    }

    /**
     * Runs on the main thread, the same thread as the Handler, so incallList is touched by the
     * loops and events one at a time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Any) {
        if (event is TVData) {
            when (event.code) {
                "event_tv_timeout" -> {
                    disconnectSocket()
                }
                "event_tv_do_disconnect" -> {
                    QueueSendThread(md5TVJson(JSONObject(), SOCKET_CODE_SEND_DISCONNECT).toString(), SocketConnectHelper.getInstance().ipAddress, valueCall).start()
                    disconnectSocket()
                }
                "event_tv_version" -> {
                    // For this event the tvName field carries a ready-made payload, which is sent
                    // unchanged.
                    val data = event.tvName
                    QueueSendThread(data, SocketConnectHelper.getInstance().ipAddress, valueCall).start()
                }
                "event_tv_connected" -> {
                    //记录绑定的tvName
                    SocketConnectHelper.getInstance().tvName = event.tvName
                    //记录是否连接
                    SocketConnectHelper.getInstance().isConnected = true
                }
                "event_tv_disconnect" -> {
                    SocketConnectHelper.getInstance().tvName = ""
                    SocketConnectHelper.getInstance().isConnected = false
                }
            }
        } else if (event is QueueData) {
            when (event.code) {
                "event_tv_incall" -> {
                    // A call is added at the front only when fewer than 4 are shown and none has
                    // the same flag and num. A fifth call is dropped, not queued.
                    if (incallList.size < 4) {

                        // The inner if-expression yields true when an entry with the same flag and
                        // num already exists.
                        if (!if (incallList.isNotEmpty()) {
                                    var have = false
                                    incallList.forEach {
                                        if (it.queue.flag == event.obj.flag && it.queue.num == event.obj.num) {
                                            have = true
                                        }
                                    }
                                    have
                                } else {
                                    false
                                }) {
                            incallList.add(0, QueueInfoIncall(event.obj, event.time))
                        }
                    }
                }
                "event_tv_repast" -> {
                    removeQ(event)
                }
                "event_tv_skip_num" -> {
                    removeQ(event)
                }
            }
        }
    }

    /**
     * Clearing ipAddress means later sends target an empty address. Only onStartCommand restarts
     * the 2 s loops, while a CONNECTED reply restarts only the check loop.
     */
    private fun disconnectSocket() {
        SocketConnectHelper.getInstance().tvName = ""
        SocketConnectHelper.getInstance().isConnected = false
        SocketConnectHelper.getInstance().ipAddress = ""
        handler.removeMessages(MESSAGE_SEND_QUEUEINFO)
        handler.removeMessages(MESSAGE_SEND_CHECK_TIME)
        handler.removeMessages(MESSAGE_RECIVE_CHECK_SOCKET)
    }

    private fun removeQ(event: QueueData) {
        // Because the list holds no duplicates, at most one entry matches, and remove's equals
        // finds that same entry.
        val qq = incallList.lastOrNull {
            it.queue.flag == event.obj.flag && it.queue.num == event.obj.num
        }
        qq?.let {
            incallList.remove(it)
        }
    }

    /**
     * Builds {"callingInfoList": [...], "queueInfoList": ...} and wraps it with code 2001.
     */
    private fun getCallingInfoList(): String {
        val callingInfoListJson = getInCallList()
        val queueInfoListJson = getQueueInfoList()
        val jsonContent = JSONObject()
        jsonContent.put("callingInfoList", callingInfoListJson)
        jsonContent.put("queueInfoList", queueInfoListJson)
        return md5TVJson(jsonContent, SOCKET_CODE_SEND_QUEUELIST).toString()
    }

    private fun getInCallList(): JSONArray {
        val callingInfoListJson = JSONArray()
        incallList.forEach {
            if (it != null) {
                val callingInfo = JSONObject()
                // The call number is the flag followed by numberFormat of num, listed newest first
                // with a fixed green color.
                val flagNum = "${it.queue.flag}${it.queue.num.numberFormat()}"
                callingInfo.put("callNumber", flagNum)
                callingInfo.put("callNumberColor", "#0FFF32")
                callingInfoListJson.put(callingInfo)
            }
        }
        return callingInfoListJson
    }

    override fun onDestroy() {
        // All loops are stopped and events unregistered before super.onDestroy, so no queued
        // message or event reaches the destroyed service.
        handler.removeMessages(MESSAGE_SEND_QUEUEINFO)
        handler.removeMessages(MESSAGE_SEND_CHECK_TIME)
        handler.removeMessages(MESSAGE_RECIVE_CHECK_SOCKET)
        EventBus.getDefault().unregister(this)
        NovaCodeLog.e(javaClass, "onDestroy")
        super.onDestroy()
    }
}
