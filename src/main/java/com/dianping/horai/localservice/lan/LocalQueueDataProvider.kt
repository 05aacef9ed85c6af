/*
 * Keeps devices on the local connection in step with this device's queue and table state, and
 * reacts to queue requests they send. The single instance registers connect, message and
 * voice-player listeners when first built. A new connection triggers a full push of tables, queue
 * data and call info, and incoming messages are dispatched by type to create, call, cancel or
 * update a queue entry or to resend table data. Every broadcast is serialized to JSON and goes
 * through send, which drops some codes in client mode and queues the rest on SingleBackService.
 * Local EventBus posts happen before the connection check, so the local UI updates even when no
 * peer is connected.
 */
package com.dianping.horai.localservice.lan

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.dianping.horai.base.constants.QueueData
import com.dianping.horai.base.dataservice.QueueDataEvent
import com.dianping.horai.base.dataservice.TableDataService
import com.dianping.horai.base.impl.OnQueueChangeListener
import com.dianping.horai.base.initapplication.AppContext
import com.dianping.horai.base.manager.SingleBackService
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.model.QueueInfo
import com.dianping.horai.base.model.TableTypeInfo
import com.dianping.horai.base.sound.QueueVoicePlayerManager
import com.dianping.horai.base.utils.currentTimeMillis
import com.dianping.horai.base.utils.myGson
import com.dianping.horai.base.utils.numberFormat
import com.dianping.horai.localconnect.LocalConnectManager
import com.dianping.horai.localconnect.core.OnConnectListener
import com.dianping.horai.localconnect.core.OnMessageListener
import com.dianping.horai.localservice.QueueDataService
import com.dianping.horai.localservice.utils.OnCreateQueueListener
import com.dianping.horai.localservice.utils.cancelNumberUtil
import com.dianping.horai.localservice.utils.callNumberUtil
import com.dianping.horai.localservice.utils.generateNewQueueInfo
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject

/**
 * The private constructor means the only instance is the one held by the companion object.
 */
class LocalQueueDataProvider private constructor() {

    companion object {

        /**
         * The first access builds the provider and runs init. The connect, message and voice
         * listeners are not registered until something touches instance.
         */
        val instance: LocalQueueDataProvider by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            LocalQueueDataProvider()
        }
    }

    private val TAG = "LocalQueueDataProvider"

    /**
     * Set true on any connect and recomputed from connectedDevices on disconnect. The broadcast
     * entry points return early while it is false.
     */
    var isConnected = false

    /**
     * When true, send drops codes 2001 to 2004. Other codes, such as the 2005 failure reply, still
     * go out.
     */
    var isClient = false

    /**
     * Time in milliseconds of the last queue-list broadcast that was actually sent, read by the
     * throttle in broadcastQueueList.
     */
    private var lastBroadcastList = 0L

    /**
     * True while a delayed retry is scheduled, so no more than one retry is queued at a time.
     */
    private var pendingBroadcastList = false

    /**
     * Used only to delay work. The delayed block hands its real work back to SingleBackService.
     */
    private val broadcastHandler = Handler(Looper.getMainLooper())

    /**
     * Guarded by synchronizing on the set itself. A device ID that connects twice is stored once,
     * so a single disconnect removes it.
     */
    private val connectedDevices = hashSetOf<String>()

    /**
     * Never pruned, so a listener added twice is notified twice.
     */
    private val listeners = arrayListOf<OnQueueChangeListener>()

    init {
        LocalConnectManager.getInstance().registerConnectListener(TAG, object : OnConnectListener {
            override fun onConnect(deviceID: String) {
                synchronized(connectedDevices) {
                    connectedDevices.add(deviceID)
                }
                // After recording the device, the full table, queue and call state is pushed.
                // broadcast goes to every peer, not only the new one.
                isConnected = true
                broadcastTableData()
                broadcastQueueData()
                broadcastQueueCallInfo()
            }

            override fun onDisConnect(deviceID: String) {
                synchronized(connectedDevices) {
                    connectedDevices.remove(deviceID)
                    // isConnected is computed inside the lock, so it matches the set even when
                    // disconnects race.
                    isConnected = connectedDevices.isNotEmpty()
                }
            }

            override fun onConnectError(deviceID: String?, error: String?) {
            }
        })

        LocalConnectManager.getInstance().registerMessageListener(TAG, object : OnMessageListener {
            override fun onMessage(uuid: String?, type: Int, message: String?) {
                when (type) {
                    4001 -> {
                        broadcastTableData()
                    }
                    2002 -> {
                        // A null or empty message is ignored. Otherwise the parsed entry's fields
                        // are passed on together with the constant arguments exactly as written
                        // here.
                        if (!TextUtils.isEmpty(message)) {
                            val queueInfo = myGson().fromJson(message, QueueInfo::class.java)

                            generateNewQueueInfo(queueInfo.orderViewId, queueInfo.tableType, 9, queueInfo.peopleCount,
                                    queueInfo.phoneNo, queueInfo.orderRemark, 0, object : OnCreateQueueListener {
                                // Success sends no reply from here.
                                override fun onSuccess(orderInfo: QueueInfo?) {
                                }

                                // On failure, type 2005 is sent back carrying orderViewId, the
                                // failure code and the message. Any exception while building the
                                // JSON is swallowed, so no reply goes out in that case.
                                override fun onFail(code: Int, msg: String?) {
                                    try {

                                        val json = JSONObject()
                                        json.put("orderViewId", queueInfo.orderViewId)
                                        json.put("queueCode", code)
                                        json.put("queueMsg", msg)
                                        val msgStr = json.toString()
                                        send(2005, msgStr)
                                    } catch (e: Exception) {
                                    }
                                }

                            })
                        }

                    }

                    4012 -> {
                        val queueInfo = AppContext.getGson().fromJson(message, QueueInfo::class.java)
                        // The stored record is looked up by orderViewId. An unknown ID is ignored,
                        // and callTimes is raised on the stored copy before it is called.
                        val info = QueueDataService.getInstance().queryQueueInfo(queueInfo.orderViewId)
                        if (info != null) {
                            info.callTimes++
                            callNumberUtil(info)
                        }
                    }

                    4013 -> {
                        // Cancel and update act on the parsed object directly, with no lookup.
                        val queueInfo = AppContext.getGson().fromJson(message, QueueInfo::class.java)
                        cancelNumberUtil(queueInfo)
                    }

                    4011 -> {
                        val queueInfo = AppContext.getGson().fromJson(message, QueueInfo::class.java)
                        QueueDataService.getInstance().updateQueueInfo(queueInfo)
                    }

                    else -> {
                    }
                }
            }
        })


        // Both start and end rebroadcast call info, so the isInCall flag sent to peers follows
        // voice playback.
        QueueVoicePlayerManager.getInstance().setOnVoicePlayerListener(object : QueueVoicePlayerManager.OnVoicePlayerListener {
            override fun onPlayStart() {
                broadcastQueueCallInfo()
            }

            override fun onPlayEnd() {
                broadcastQueueCallInfo()
            }

        })
    }


    /**
     * Builds a JSON array by hand, appending one Gson object and a comma per table. Two tables
     * give "[{..},{..},"; the trailing comma is then stripped and "]" is added. The map is reused
     * without clearing, but every key is overwritten on each pass.
     */
    fun broadcastTableData() {
        if (!isConnected) {
            return
        }
        val tableService = TableDataService.getInstance()
        val tableDataList = tableService.tableList
        var strBuilder = StringBuilder()
        val map = hashMapOf<String, Any?>()
        strBuilder.append("[")
        tableDataList.forEach {

            map["flag"] = it.flag
            map["maxPeople"] = it.maxPeople
            map["minPeople"] = it.minPeople
            map["tableName"] = it.tableName
            map["type"] = it.type
            map["status"] = it.status

            map["customFlag"] = it.customFlag

            map["supportHighPriority"] = it.supportHighPriority // 是否支持插队

            map["timePeriodTemplate"] = it.timePeriodTemplate
            map["periodId"] = it.periodId

            strBuilder.append(AppContext.getGson().toJson(map)).append(',')
        }
        // The builder always starts with "[", so the last character is a comma only if at least
        // one table was written. An empty list yields "[]".
        if (strBuilder.isNotEmpty() && strBuilder.last() == ',') strBuilder.deleteCharAt(strBuilder.length - 1)

        strBuilder.append("]")
        val msg = strBuilder.toString()

        send(3001, msg)
    }

    fun broadcastQueueData() {
        //通知前台数据变化
        EventBus.getDefault().post(QueueDataEvent())

        // The EventBus post above runs even when no peer is connected, which keeps the local UI
        // current.
        if (!isConnected) {
            return
        }
        notifyDataChange()

        // Both broadcasts run together on SingleBackService, the per-table summary first and then
        // the full list.
        SingleBackService.getInstance().handleEvent {
            broadcastQueueInfo()
            broadcastQueueList()
        }
    }

    /**
     * Posts the action locally first, then, only when connected, notifies listeners and broadcasts
     * the action from SingleBackService.
     */
    fun sendQueueAction(code: String, queueInfo: QueueInfo) {
        //通知前台事件
        val sEvent = QueueData(code, currentTimeMillis(), queueInfo)
        EventBus.getDefault().post(sEvent)

        if (!isConnected) {
            return
        }
        notifyAction(code, queueInfo)
        //子线程调用此方法
        SingleBackService.getInstance().handleEvent {
            broadcastQueueAction(code, queueInfo)
        }
    }

    /**
     * The client filter is applied before queueing, so filtered codes never reach
     * LocalConnectManager.
     */
    fun send(code: Int, content: String) {
        // 客户端不广播这些队列数据
        if (isClient && (code == 2001
                        || code == 2003
                        || code == 2002
                        || code == 2004)) {
            return
        }

        // The broadcast runs on SingleBackService instead of the caller's thread, so callers on
        // the main thread do not block on I/O.
        SingleBackService.getInstance().handleEvent { LocalConnectManager.getInstance().broadcast(code, content) }
    }

    fun addListeners(listener: OnQueueChangeListener) {
        listeners.add(listener)
    }


    private fun notifyDataChange() {
        for (l in listeners) {
            l.onQueueDataChange()
        }
    }

    private fun notifyAction(action: String, queueInfo: QueueInfo?) {
        for (l in listeners) {
            // If queueInfo is null, the elvis return leaves the whole method, so no listener is
            // told about the action.
            l.onQueueAction(action, queueInfo ?: return)
        }
    }


    /**
     * Throttles to one send per 1500 ms. Example: the last send was at t=1000 and a call comes at
     * t=2000; the difference is 1000, so a retry is scheduled after 500 ms, at t=2500. Calls
     * during that wait return without scheduling, and the retry clears the flag and sends whatever
     * the list holds by then.
     */
    private fun broadcastQueueList() {
        val current = currentTimeMillis()
        if (current - lastBroadcastList < 1500) {
            if (!pendingBroadcastList) {
                pendingBroadcastList = true
                broadcastHandler.postDelayed({
                    SingleBackService.getInstance().handleEvent {
                        pendingBroadcastList = false
                        broadcastQueueList()
                    }
                }, 1500 - (current - lastBroadcastList))
            }
            return
        }
        // The timestamp is recorded only when a send really happens, so skipped calls do not push
        // the window forward.
        lastBroadcastList = current

        val size = QueueDataService.getInstance().allAvailableList.size
        var list = QueueDataService.getInstance().allAvailableList
        // Lists of more than 510 entries are cut to their first 500. Lists of 501 to 510 entries
        // are sent whole.
        if (size > 510) {
            list = QueueDataService.getInstance().allAvailableList.subList(0, 500)
        }

        val strBuilder = StringBuilder()
        val map = hashMapOf<String, Any?>()
        strBuilder.append("[")
        list.forEach {
            // The map is cleared for each entry, so a null entry serializes as {} instead of
            // repeating the previous entry's fields.
            map.clear()
            if (it != null) {
                map["orderViewId"] = it.orderViewId
                map["tableTypeName"] = it.tableTypeName
                map["tableType"] = it.tableType
                map["num"] = numberFormat(it.num)
                map["flag"] = it.flag
                map["peopleCount"] = it.peopleCount
                map["source"] = it.source
                map["status"] = it.status
                map["lastStatus"] = it.lastStatus
                map["available"] = it.available
                map["passTime"] = it.passTime
                map["mealTime"] = it.mealTime
                map["updateTime"] = it.updateTime
                map["invokeTime"] = it.invokeTime
                map["addTime"] = it.addTime
                map["callTime"] = it.callTime
                map["orderRemark"] = it.orderRemark
                map["callTimes"] = it.callTimes
                map["qrCodeUrl"] = it.qrCodeUrl
                map["qrCodeUuid"] = it.qrCodeUuid
                map["scannedQrcode"] = it.scannedQrcode
                map["ignoreQueue"] = it.ignoreQueue
                map["keepQueue"] = it.keepQueue
                map["isMember"] = it.isMember
                map["sortNum"] = it.sortNum
            }
            strBuilder.append(AppContext.getGson().toJson(map)).append(',')
        }
        if (strBuilder.isNotEmpty() && strBuilder.last() == ',') strBuilder.deleteCharAt(strBuilder.length - 1)
        strBuilder.append("]")

        val msg = strBuilder.toString()
        send(2001, msg)
    }


    /**
     * Builds one summary per available table type. The head of that type's queue supplies the name
     * and current number, and waitCount is the queue size. Types with an empty queue get
     * placeholder values built from the table definition instead.
     */
    private fun broadcastQueueInfo() {
        val jsonArray = JSONArray()

        val list = TableDataService.getInstance().availableTableList
        list.forEach { table: TableTypeInfo ->
            val queueList = QueueDataService.getInstance().query(table.type)
            val num: Int = queueList.size

            val itemIter = JSONObject()
            if (queueList.isNotEmpty()) {
                val queueInfo: QueueInfo = queueList[0]
                val headNumber = queueInfo.flag + numberFormat(queueInfo.num)

                itemIter.put("tableTypeName", queueInfo.tableTypeName)
                itemIter.put("tableType", queueInfo.tableType)
                itemIter.put("peopleCountRange", String.format("%d-%d人", table.minPeople, table.maxPeople))

                if (num <= 0) {
                    itemIter.put("queueNum", "--")
                    itemIter.put("statusColor", "#0FFF32")
                } else {
                    itemIter.put("queueNum", headNumber)
                    itemIter.put("statusColor", "#0FFF32")
                    val configDetail = ShopConfigManager.getInstance().configDetail
                    // isDelay is 1 only when the shop config's skipCallNum is positive, the head
                    // entry has a positive invokeTime and its lastStatus equals 6.
                    val isDelay = configDetail.skipCallNum > 0
                            && queueInfo.invokeTime > 0
                            && queueInfo.lastStatus == 6

                    itemIter.put("isDelay", if (isDelay) 1 else 0)
                }

                itemIter.put("waitCount", num)
            } else {
                // With no queued entry, the name is periodName (or nothing, when it is null)
                // followed by tableName.
                itemIter.put("tableTypeName", "${table.periodName?: ""}${table.tableName}")
                itemIter.put("tableType", table.type)
                itemIter.put("peopleCountRange", String.format("%d-%d人", table.minPeople, table.maxPeople))
                itemIter.put("queueNum", "--")
                itemIter.put("statusColor", "#ffffff")
                itemIter.put("waitCount", 0)
            }
            jsonArray.put(itemIter)
        }

        // 广播队列取号情况
        val callData = jsonArray.toString()
        send(2006, callData)
    }

    /**
     * Has no isConnected check of its own. It is called from onConnect and from the voice
     * listener, and send broadcasts whenever it runs.
     */
    fun broadcastQueueCallInfo() {
        // 广播叫号更新
        val callingList = QueueDataService.getInstance().callingQueueList
        val strBuilder = StringBuilder()
        val map = hashMapOf<String, Any>()
        strBuilder.append("[")
        callingList.forEach {
            map.clear()
            map["orderViewId"] = it.orderViewId
            map["tableType"] = it.tableType
            map["tableTypeName"] = it.tableTypeName
            val callNumber = it.flag + numberFormat(it.num)
            map["callNumber"] = callNumber
            // 当前是否叫号中
            map["isInCall"] = QueueVoicePlayerManager.getInstance().checkInCalling(callNumber)
            strBuilder.append(AppContext.getGson().toJson(map)).append(',')
        }
        if (strBuilder.isNotEmpty() && strBuilder.last() == ',') strBuilder.deleteCharAt(strBuilder.length - 1)
        strBuilder.append("]")
        val msg = strBuilder.toString()
        send(2007, msg)
    }


    /**
     * Sends nothing for a null queueInfo. The action "event_tv_incall" replaces the entry's status
     * with 4 in the payload; the stored entry is not changed.
     */
    private fun broadcastQueueAction(action: String, queueInfo: QueueInfo?) {
        val queueInfoJson = JSONObject()
        if (queueInfo != null) {

            queueInfoJson.put("orderViewId", queueInfo.orderViewId)
            queueInfoJson.put("flag", queueInfo.flag)
            queueInfoJson.put("tableType", queueInfo.tableType)
            queueInfoJson.put("tableTypeName", queueInfo.tableTypeName)
            queueInfoJson.put("highPriority", queueInfo.highPriority)
            queueInfoJson.put("num", numberFormat(queueInfo.num))
            queueInfoJson.put("status", if ("event_tv_incall" == action) {
                4
            } else {
                queueInfo.status
            })

            val msg = queueInfoJson.toString()
            send(2003, msg)
        }
    }


    /**
     * Public single-entry broadcast that checks isConnected itself and sends nothing for null. It
     * uses code 2004, which send drops when isClient is true.
     */
    fun broadcastQueueInfo(queueInfo: QueueInfo?) {
        if (!isConnected) {
            return
        }
        val queueInfoJson = JSONObject()
        if (queueInfo != null) {
            queueInfoJson.put("orderViewId", queueInfo.orderViewId)
            queueInfoJson.put("tableTypeName", queueInfo.tableTypeName)
            queueInfoJson.put("tableType", queueInfo.tableType)
            queueInfoJson.put("num", numberFormat(queueInfo.num))
            queueInfoJson.put("flag", queueInfo.flag)
            queueInfoJson.put("peopleCount", queueInfo.peopleCount)
            queueInfoJson.put("source", queueInfo.source)
            queueInfoJson.put("status", queueInfo.status)

            queueInfoJson.put("available", queueInfo.available)
            queueInfoJson.put("passTime", queueInfo.passTime)
            queueInfoJson.put("mealTime", queueInfo.mealTime)
            queueInfoJson.put("updateTime", queueInfo.updateTime)
            queueInfoJson.put("invokeTime", queueInfo.invokeTime)
            queueInfoJson.put("addTime", queueInfo.addTime)
            queueInfoJson.put("callTime", queueInfo.callTime)
            queueInfoJson.put("orderRemark", queueInfo.orderRemark)
            queueInfoJson.put("callTimes", queueInfo.callTimes)
            val msg = queueInfoJson.toString()
            send(2004, msg)
        }
    }

}
