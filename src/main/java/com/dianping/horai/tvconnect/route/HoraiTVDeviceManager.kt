/*
 * Keeps a cached list of the shop's cloud-connected TVs and pushes shop, table, queue and display
 * data to them. A Retrofit request fetches the device list. Each entry becomes a TVDeviceInfo, is
 * registered in TVDeviceConnectManager and is cached in onlineDeviceList, with its count in
 * deviceNums. Every failure path clears both cached values. When a connection succeeds, the list
 * is fetched again and each device gets a full sync bundle. Messages to one device go through
 * HoraiCloudTVRequestManager.sendMessageToTV with numeric codes. Queue broadcasts are posted as
 * CloudTVMessageEvent on EventBus from a SingleBackService task.
 */
package com.dianping.horai.tvconnect.route

import com.dianping.edmobile.base.debug.DebugManager
import com.dianping.horai.base.cloud.event.CloudTVMessageEvent
import com.dianping.horai.base.dataservice.TableDataService
import com.dianping.horai.base.initapplication.AppContext
import com.dianping.horai.base.manager.HoraiAccountManager
import com.dianping.horai.base.manager.SingleBackService
import com.dianping.horai.base.manager.UUidManager
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.model.CustomVoiceInfoDao
import com.dianping.horai.base.model.TVTemplateInfo
import com.dianping.horai.base.sound.QueueVoicePlayerManager
import com.dianping.horai.base.utils.customVoiceInfoDao
import com.dianping.horai.base.utils.debugLog
import com.dianping.horai.base.utils.app
import com.dianping.horai.base.utils.myGson
import com.dianping.horai.base.utils.numberFormat
import com.dianping.horai.utils.NetworkUtils
import com.dianping.horai.fragment.TVTemplateContentFragment
import com.dianping.horai.localconnect.core.DeviceInfo
import com.dianping.horai.localservice.QMixDataService
import com.dianping.horai.localservice.QueueDataService
import com.dianping.horai.provider.TVConfig
import com.dianping.horai.provider.TVDeviceConnectManager
import com.dianping.horai.provider.TVDeviceDataProvider
import com.dianping.horai.provider.TVDeviceInfo
import com.dianping.horai.tvconnect.listener.TVConnectionListener
import com.dianping.horai.tvconnect.listener.TVDeviceListListener
import com.dianping.horai.tvconnect.network.HoraiCloudTVRequestManager
import com.dianping.horai.tvconnect.network.HoraiTVConnectionRetrofit
import com.dianping.horai.tvconnect.network.data.HoraiTVConnectionData
import com.dianping.horai.tvconnect.network.data.HoraiTVDeviceData
import com.dianping.horai.tvconnect.network.model.HoraiTVConnectionBaseModel
import com.dianping.horai.tvconnect.network.model.ITVConnectionRequestInterface
import com.dianping.horai.tvconnect.network.model.TVDeviceListParams
import com.dianping.logreportswitcher.utils.Utils
import com.sankuai.meituan.retrofit2.Call
import com.sankuai.meituan.retrofit2.Callback
import com.sankuai.meituan.retrofit2.Response

import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The cached list and count are written from Retrofit callbacks and listener callbacks, and read
 * by the other methods here without any synchronization.
 */
class HoraiTVDeviceManager : IHoraiDeviceInterface, TVConnectionListener {

    /**
     * Null means there is no usable data, either because nothing has been fetched or because the
     * last fetch failed. A successful response whose data is an empty list leaves an empty,
     * non-null list, which is a different state.
     */
    private var onlineDeviceList: List<TVDeviceInfo>? = null
    /**
     * Tracks the size of onlineDeviceList and is reset to 0 every time the list is cleared.
     */
    private var deviceNums = 0

    /**
     * With useCache true, the listener is answered at once from the cache. Otherwise the answer
     * arrives later from the network callback.
     */
    override fun getTVDeviceList(listener: TVDeviceListListener, useCache: Boolean) {
        requestDeviceListInner(listener, useCache)
    }

    /**
     * Returns the cached count without any request, so it stays 0 until a fetch succeeds.
     */
    override fun getTVDeviceSize(): Int {
        return deviceNums
    }

    /**
     * Builds the JSON array by hand: each table is serialized through Gson and followed by a
     * comma, and the final comma is removed. Two tables give "[{…},{…}]". An empty table list
     * gives "[]", because the builder then holds only "[" and the trim step does nothing.
     */
    private fun getTableInfoDataJsonString(): String {
        val tableList = TableDataService.getInstance().tableList
        val jsonStringBuilder = StringBuilder()
        // The map is reused without clearing, which is harmless because the same ten keys are
        // overwritten on every pass, so no value can leak from one table into the next.
        val tableInfoMap = hashMapOf<String, Any?>()
        with(jsonStringBuilder) {
            append("[")
            for (it in tableList) {
                tableInfoMap["flag"] = it.flag
                tableInfoMap["maxPeople"] = it.maxPeople
                tableInfoMap["minPeople"] = it.minPeople
                tableInfoMap["tableName"] = it.tableName
                tableInfoMap["type"] = it.type
                tableInfoMap["status"] = it.status
                tableInfoMap["customFlag"] = it.customFlag
                tableInfoMap["supportHighPriority"] = it.supportHighPriority
                tableInfoMap["timePeriodTemplate"] = it.timePeriodTemplate
                tableInfoMap["periodId"] = it.periodId
                append(AppContext.getGson().toJson(tableInfoMap))
                append(',')
            }
            with(this) {
                // Removes the comma left after the last table; it must run before the closing
                // bracket is appended.
                if (this.isNotEmpty() && last() == ',') {
                    deleteCharAt(this.length - 1)
                }
            }
            append("]")
            return toString()
        }
    }

    /**
     * In cache mode, the listener is called synchronously and fails when the cache is null. In
     * network mode, the call is asynchronous and the callback both updates the cache and notifies
     * the listener.
     */
    private fun requestDeviceListInner(listener: TVDeviceListListener, useCache: Boolean = false) {
        if (useCache) {
            if (onlineDeviceList != null) {
                debugLog("log_tag_cloud_tv", "请求设备列表，使用缓存数据。列表长度： ${onlineDeviceList?.size}")
                listener.onSuccess(onlineDeviceList)
            } else {
                debugLog("log_tag_cloud_tv", "请求设备列表，使用缓存数据，数据为空。 ")
                listener.onFail("当前缓存数据为空")
            }
        } else {
            val req = HoraiTVConnectionRetrofit.retrofit
                .create(ITVConnectionRequestInterface::class.java)
            // The device list is requested for the current shop id, converted to a string for
            // TVDeviceListParams.
            val shopId = ShopConfigManager.getInstance().shopId.toString()
            val deviceParam = TVDeviceListParams(shopId)
            val callback = object : Callback<HoraiTVConnectionBaseModel<List<HoraiTVDeviceData>>> {
                override fun onResponse(
                    call: Call<HoraiTVConnectionBaseModel<List<HoraiTVDeviceData>>>?,
                    response: Response<HoraiTVConnectionBaseModel<List<HoraiTVDeviceData>>>?
                ) {
                    debugLog(
                        "log_tag_horai_tv_connection",
                        "请求云端TV设备列表成功! code: ${response?.body()?.code}" +
                                ", msg:${response?.body()?.msg}," +
                                " data: ${response?.body()?.data}"
                    )
                    // A missing body, a code other than 200, or null data all count as failure.
                    // The cache is cleared first, so hasOnlineCloudDevice returns false
                    // afterwards.
                    return if (response?.body() == null || response?.body()?.code != 200 || response?.body()?.data == null) {
                        deviceNums = 0
                        onlineDeviceList = null
                        debugLog(
                            "log_tag_horai_tv_connection",
                            "云端设备列表通道不可用, code: ${response?.body()?.code}" +
                                    ", msg: ${response?.body()?.msg}"
                        )
                        listener.onFail("设备列表请求无数据， 返回码: ${response?.body()?.code}")
                    } else {
                        debugLog("log_tag_horai_tv_connection", "云端通道可用")
                        // The stale list is dropped before conversion, and new values are stored
                        // only after every device has been built.
                        deviceNums = 0
                        onlineDeviceList = null
                        val deviceDataList = response?.body()?.data
                        if (deviceDataList != null) {
                            // Each entry is mapped to a TVDeviceInfo and also stored in
                            // TVDeviceConnectManager's devices map under its unionId. A later
                            // entry with the same unionId replaces the earlier one there.
                            val deviceList = deviceDataList.map {
                                val tvDeviceInfo = TVDeviceInfo(it.unionId).apply {
                                    // TVDeviceConfig init
                                    tvDeviceConfig = tvDeviceConfig.apply {
                                        // When the device has no config, TV calling defaults to
                                        // off and the table number font size defaults to 50.
                                        isTvCall = it.config?.callByTV ?: false
                                        tableNumFontSize = it.config?.fontSize ?: 50
                                        // "竖屏" is portrait (1), anything else landscape (0)
                                        orientation =
                                            if (it.config?.mode == "竖屏") {
                                                1
                                            } else {
                                                0
                                            }
                                        tvTemplateInfo = TVTemplateInfo().apply {
                                            // A missing template id falls back to
                                            // TVTemplateContentFragment.NATIVE_NO_FLUTTER_ID, and
                                            // id always mirrors templateId. A missing type becomes
                                            // -1, and missing timestamps become 0.
                                            templateId =
                                                it.config?.template?.templateId
                                                    ?: TVTemplateContentFragment.NATIVE_NO_FLUTTER_ID
                                            id = templateId
                                            name = it.config?.template?.name
                                            template = it.config?.template?.templateData
                                            data = it.config?.template?.defaultConfigData
                                            type = it.config?.template?.templateType ?: -1
                                            imageUrl = it.config?.template?.imageUrl
                                            createTime = it.config?.template?.createTime ?: 0
                                            updateTime = it.config?.template?.updateTime ?: 0
                                        }
                                    }

                                    // DeviceInfo init
                                    deviceInfo = DeviceInfo(it.unionId).apply {
                                        deviceName = it.deviceName
                                        uuid = it.unionId
                                        onlineStatus = it.onlineStatus;
                                        // isConnected is true only when onlineStatus is exactly 1.
                                        // The deviceType and connectionStatus values are fixed for
                                        // every cloud entry.
                                        isConnected =
                                            (it.onlineStatus == 1)
                                        deviceType = 3
                                        connectionStatus = 1
                                    }

                                    val tvDeviceDataProvider = TVDeviceDataProvider()
                                    this.uuid = it.unionId
                                    // The provider is flagged as cloud mode and attached before
                                    // restoreConfig is called, so restoreConfig runs only after
                                    // the config, device info and provider fields are all
                                    // assigned.
                                    tvDeviceDataProvider.isCloudTVMode = true
                                    this.deviceDataProvider = tvDeviceDataProvider
                                    restoreConfig()
                                    // this@apply is the TVDeviceInfo being built, so the registry
                                    // holds the same object that is returned in the list.
                                    TVDeviceConnectManager.getInstance().devices[it.unionId] =
                                        this@apply
                                }
                                tvDeviceInfo
                            }
                            debugLog(
                                "log_tag_horai_tv_connection",
                                "请求tv连接设备列表，列表个数: ${deviceList.size}"
                            )
                            // The cache is updated before the listener is called, so a listener
                            // that reads getTVDeviceSize sees the new count.
                            deviceNums = deviceList.size
                            onlineDeviceList = deviceList
                            listener.onSuccess(deviceList)
                        } else {
                            listener.onFail("云端设备列表长度为空")
                        }
                    }
                }

                override fun onFailure(
                    call: Call<HoraiTVConnectionBaseModel<List<HoraiTVDeviceData>>>?,
                    throwable: Throwable?
                ) {
                    // A transport failure clears the cache, the same as a bad response does.
                    deviceNums = 0
                    onlineDeviceList = null
                    debugLog(
                        "log_tag_horai_tv_connection",
                        "请求云端TV设备列表失败!! 异常信息: ${throwable?.message}， cause: ${throwable?.cause}"
                    )
                    listener.onFail("设备列表请求异常，异常信息：${throwable?.message}")
                }
            }
            // enqueue returns at once, and the callback above runs when the response or failure
            // arrives.
            req.getCloudTVDeviceList(deviceParam).enqueue(callback)
        }
    }

    /**
     * After a successful connection, the list is always fetched fresh (useCache false) and the
     * whole sync bundle is sent to every returned device. The same connection data is passed for
     * each device, but its unionId is used only when a device's uuid is null or empty.
     */
    override fun onConnectSuccess(data: HoraiTVConnectionData?) {
        debugLog("log_tag_cloud_tv", "云端化建连成功，请求最新设备数量. $data")
        requestDeviceListInner(object : TVDeviceListListener {
            override fun onSuccess(devices: List<TVDeviceInfo>?) {
                debugLog("log_tag_cloud_tv", "云端化设备数量. $data")
                deviceNums = devices?.size ?: 0
                onlineDeviceList = devices
                devices?.forEach {
                    syncDeviceData2TV(it.uuid, data, it)
                }
            }

            // A failed refresh leaves the cache cleared, and no sync is sent.
            override fun onFail(failMessage: String?) {
                deviceNums = 0
                onlineDeviceList = null
            }
        }, false)
    }

    /**
     * Clears the cache, so hasOnlineCloudDevice returns false and getTVDeviceSize returns 0.
     */
    override fun onConnectFailed() {
        deviceNums = 0
        onlineDeviceList = null
    }

    /**
     * 1. 账号token
     * 2. 商户posUUid
     * 3. 餐桌数据（数组格式）
     * 4. 商户信息及电视配置
     * 5. 自定义叫号语音
     * 6. 模板信息
     * 7. 队列信息
     */
    fun syncDeviceData2TV(tvUUid: String?, data: HoraiTVConnectionData? = null, tvDeviceInfo: TVDeviceInfo? = null) {
        // The target is tvUUid when it is non-empty, otherwise data.unionId, otherwise "". For
        // example, a null tvUUid with unionId "abc" targets "abc".
        val uuid = if (tvUUid.isNullOrEmpty()) {
            data?.unionId ?: ""
        } else {
            tvUUid
        }
        // The sends follow the order of the doc list above: token, pos UUID, tables and shop info
        // first, then config, voice, template and queue.
        sendToken2TV(uuid)
        sendPosUUID2TV(uuid)
        sendTableInfo2TV(uuid)
        sendShopInfo(uuid)
        // Shop URL and recommendation text always come from ShopConfigManager. The display fields
        // come from tvDeviceInfo when it is given, otherwise from the registry entry for tvUUid.
        // If neither exists, they keep TVConfig's own values.
        val tvConfig = TVConfig().apply {
            shopUrl = ShopConfigManager.getInstance().infoDetail.url
            recommend =  ShopConfigManager.getInstance().shopRecommandInfo

            if (tvDeviceInfo == null) {
                val curDevice =
                    TVDeviceConnectManager.getInstance().getTVDevice(tvUUid)
                curDevice?.tvDeviceConfig?.let { deviceConfig ->
                    orientation = deviceConfig.orientation
                    isTVCall = deviceConfig.isTvCall
                    tipFontSize = deviceConfig.tipsFontSize
                    tableFontSize = deviceConfig.tableNumFontSize
                    templateInfo = deviceConfig.tvTemplateInfo
                }
            } else {
                // this@with is tvDeviceConfig, read through null-safe access. Its fallbacks are
                // orientation 0, calling off and both font sizes 50.
                with(tvDeviceInfo.tvDeviceConfig) {
                    this@apply.apply {
                        orientation = this@with?.orientation ?: 0
                        isTVCall = this@with?.isTvCall ?: false
                        tipFontSize = this@with?.tipsFontSize ?: 50
                        tableFontSize = this@with?.tableNumFontSize ?: 50
                        templateInfo = this@with?.tvTemplateInfo
                    }
                }
            }
        }
        // The config is sent to tvUUid exactly as passed in, while the other sends in this method
        // use the resolved uuid.
        sendTVConfig(tvUUid, tvConfig)
        sendCallVoiceInfo(uuid)
        // Relies on the cached list, so nothing is sent unless this uuid is already cached.
        sendTVTemplateInfo(uuid)
        // The queue state goes out as broadcast events rather than to the single uuid.
        sendQueueInfo2AllTV()
    }

    /**
     * Builds one JSON object per available table, using the first queued entry and the wait count
     * for its type. With an entry and a positive wait, queueNum is the entry's flag plus its
     * formatted number, so flag "A" with num 5 gives "A" followed by numberFormat(5). With an
     * entry but no waiters, queueNum is "--".
     */
    private fun broadcastQueueInfo(): String {
        val queueNumCnt = JSONArray()
        val tableInfoList = TableDataService.getInstance().availableTableList
        for (item in tableInfoList) {
            val firstQueueInfo = QMixDataService.getInstance().dataService.queryFirst(item.type)
            val queueWaitCnt = QMixDataService.getInstance().dataService.getWaitNum(item.type)
            val queueNumData = JSONObject()
            // run's last expression is put, which returns the JSONObject, so the fallback after it
            // runs only when there is no queued entry for this table type.
            firstQueueInfo?.run {
                val queueNumWithFlag = flag + numberFormat(num)
                queueNumData.put("tableTypeName", tableTypeName)
                queueNumData.put("tableType", tableType)
                queueNumData.put(
                    "peopleCountRange",
                    String.format("%d-%d人", item.minPeople, item.maxPeople)
                )
                if (queueWaitCnt <= 0) {
                    queueNumData.put("queueNum", "--")
                    queueNumData.put("statusColor", "#0FFF32")
                } else {
                    queueNumData.put("queueNum", queueNumWithFlag)
                    queueNumData.put("statusColor", "#0FFF32")
                    // isDelay is written only when people are waiting. It is 1 only if skip-call
                    // is configured (skipCallNum above 0) and the entry itself is delayed.
                    queueNumData.put("isDelay", if (ShopConfigManager.getInstance().configDetail.skipCallNum > 0 && isDelay) 1 else 0)
                }
                queueNumData.put("waitCount", queueWaitCnt)
            } ?: let {
                // With nothing queued, the name is built from the period name (empty if null) plus
                // the table name, and the entry is shown as "--" in white with waitCount 0.
                queueNumData.put("tableTypeName", (item.periodName ?: "") + item.tableName)
                queueNumData.put("tableType", item.type)
                queueNumData.put(
                    "peopleCountRange",
                    String.format("%d-%d人", item.minPeople, item.maxPeople)
                )
                queueNumData.put("queueNum", "--")
                queueNumData.put("statusColor", "#ffffff")
                queueNumData.put("waitCount", 0)
            }
            queueNumCnt.put(queueNumData)
        }
        return queueNumCnt.toString()
    }

    /**
     * Uses the same hand-built array pattern as the table JSON. The map is cleared on every pass,
     * so a null queue entry is serialized as an empty object instead of repeating the previous
     * order.
     */
    private fun getBroadcastQueueListStr(): String {
        val queueList = QueueDataService.getInstance().allAvailableList
        val jsonStrBuilder = StringBuilder()
        with(jsonStrBuilder) {
            val queueMap = hashMapOf<String, Any?>()
            append("[")
            queueList.forEach {
                queueMap.clear()
                it?.let { qInfo ->
                    queueMap["orderViewId"] = qInfo.orderViewId
                    queueMap["tableTypeName"] = qInfo.tableTypeName
                    queueMap["tableType"] = qInfo.tableType
                    queueMap["num"] = numberFormat(qInfo.num)
                    queueMap["flag"] = qInfo.flag
                    queueMap["peopleCount"] = qInfo.peopleCount
                    queueMap["source"] = qInfo.source
                    queueMap["status"] = qInfo.status
                    queueMap["lastStatus"] = qInfo.lastStatus
                    queueMap["available"] = qInfo.available
                    queueMap["passTime"] = qInfo.passTime
                    queueMap["mealTime"] = qInfo.mealTime
                    queueMap["updateTime"] = qInfo.updateTime
                    queueMap["invokeTime"] = qInfo.invokeTime
                    queueMap["addTime"] = qInfo.addTime
                    queueMap["callTime"] = qInfo.callTime
                    queueMap["orderRemark"] = qInfo.orderRemark
                    queueMap["callTimes"] = qInfo.callTimes
                    queueMap["qrCodeUrl"] = qInfo.qrCodeUrl
                    queueMap["qrCodeUuid"] = qInfo.qrCodeUuid
                    queueMap["scannedQrcode"] = qInfo.scannedQrcode
                    queueMap["ignoreQueue"] = qInfo.ignoreQueue
                    queueMap["keepQueue"] = qInfo.keepQueue
                    queueMap["isMember"] = qInfo.isMember
                    queueMap["sortNum"] = qInfo.sortNum
                }
                append(AppContext.getGson().toJson(queueMap))
                append(',')
            }
            with(jsonStrBuilder) {
                if (this.isNotEmpty() && last() == ',') {
                    deleteCharAt(this.length - 1)
                }
            }
            append("]")
            return toString()
        }
    }

    /**
     * Each calling entry carries its call number, made of the flag plus the formatted number, and
     * whether the voice player is currently calling that number. The array is posted on EventBus
     * with code 2007 instead of being sent to one device.
     */
    fun sendCallingListInfo() {
        val callingList = QMixDataService.getInstance().dataService.callingQueueList
        val jsonStrBuilder = StringBuilder()
        with(jsonStrBuilder) {
            val callingMap = hashMapOf<String, Any?>()
            append("[")
            callingList.forEach {
                callingMap.clear()
                // A null orderViewId is sent as "", so the key is always present in the output.
                callingMap["orderViewId"] = it.orderViewId ?: ""
                callingMap["tableType"] = it.tableType
                callingMap["tableTypeName"] = it.tableTypeName
                val callNumber = it.flag + numberFormat(it.num)
                callingMap["callNumber"] = callNumber
                callingMap["isInCall"] = QueueVoicePlayerManager.getInstance().checkInCalling(callNumber)
                append(AppContext.getGson().toJson(callingMap))
                append(',')
            }
            with(jsonStrBuilder) {
                if (this.isNotEmpty() && last() == ',') {
                    deleteCharAt(this.length - 1)
                }
            }
            append("]")
            EventBus.getDefault().post(CloudTVMessageEvent(2007, "", toString()))
        }
    }

    /**
     * Runs on SingleBackService in a fixed order: the per-table summary (2006), then the full
     * queue list (2001) only when the account is not a cloud login, and then the calling list
     * (2007).
     */
    private fun sendQueueInfo2AllTV() {
        SingleBackService.getInstance().handleEvent(Runnable {
            EventBus.getDefault().post(
                CloudTVMessageEvent(
                    2006,
                    "",
                    broadcastQueueInfo()
                )
            )
            if (!HoraiAccountManager.getInstance().isCloudLogin) {
                EventBus.getDefault().post(
                    CloudTVMessageEvent(
                        2001,
                        "",
                        getBroadcastQueueListStr()
                    )
                )
            }
            sendCallingListInfo()
        })
    }

    /**
     * Uses only the cached list, so nothing is sent when the cache is null. The devices are
     * filtered to those with onlineStatus exactly 1. A null or empty tvUUid targets every online
     * device; otherwise only the matching uuid is sent to.
     */
    fun syncQueueInfo2AllTV(code: Int, tvUUid: String?, data: String?) {
        getTVDeviceList(object : TVDeviceListListener {
            override fun onSuccess(devices: List<TVDeviceInfo>?) {
                devices?.filter { targetDevice ->
                    targetDevice.deviceInfo.onlineStatus == 1 && (tvUUid.isNullOrEmpty() || tvUUid == targetDevice.uuid)
                }?.forEach {
                    HoraiCloudTVRequestManager.sendMessageToTV(code, ShopConfigManager.getInstance().shopIdStr, it.uuid, data)
                }
            }

            override fun onFail(failMessage: String?) {}
        }, true)
    }

    /**
     * Looks up the custom voice package by the shop's configured package id and sends it as Gson
     * JSON with code 3003.
     */
    override fun sendCallVoiceInfo(tvUUID: String?) {
        val packageId = ShopConfigManager.getInstance().customVoicePackageId
        val curVoicePackage = customVoiceInfoDao().queryBuilder().where(CustomVoiceInfoDao.Properties.VoicePacketId.eq(packageId)).unique()
        HoraiCloudTVRequestManager.sendMessageToTV(3003, ShopConfigManager.getInstance().shopId.toString(), tvUUID, myGson().toJson(curVoicePackage))
    }

    /**
     * Checks only the cache, without a request. It is true when any cached device has onlineStatus
     * above 0, and false when the cache is null or no device qualifies.
     */
    override fun hasOnlineCloudDevice(): Boolean {
        return onlineDeviceList?.filter {
            it.deviceInfo.onlineStatus > 0
        }?.isNotEmpty() ?: false
    }

    /**
     * Answered from the cache only, and only the device whose uuid equals tvUUID gets its
     * provider's template info.
     */
    private fun sendTVTemplateInfo(tvUUID: String?) {
        requestDeviceListInner(object : TVDeviceListListener {
            override fun onSuccess(devices: List<TVDeviceInfo>?) {
                devices?.filter {
                    tvUUID == it.uuid
                }?.forEach {
                    it.deviceDataProvider.sendTemplateInfo()
                }
            }

            override fun onFail(message: String?) {}

        }, true)
    }

    /**
     * The config is serialized with Gson and sent with code 30051, and the same object is returned
     * to the caller.
     */
    override fun sendTVConfig(tvUUid: String?, tvConfig: TVConfig?): TVConfig? {
        HoraiCloudTVRequestManager.sendMessageToTV(
            30051,
            ShopConfigManager.getInstance().shopId.toString(),
            tvUUid,
            myGson().toJson(tvConfig)
        )
        return tvConfig
    }

    /* 发送token */
    private fun sendToken2TV(tvUUid: String) {
        // The account token is sent as the raw message body with code 30011.
        HoraiCloudTVRequestManager.sendMessageToTV(
            30011,
            ShopConfigManager.getInstance().shopId.toString(),
            tvUUid,
            HoraiAccountManager.getInstance().token
        )
    }

    /* 发送posUUid */
    private fun sendPosUUID2TV(tvUUid: String) {
        // Sends this device's UUID from UUidManager with code 30012.
        HoraiCloudTVRequestManager.sendMessageToTV(
            30012,
            ShopConfigManager.getInstance().shopId.toString(),
            tvUUid,
            UUidManager.getUUid()
        )
    }

    /* 发送桌位数据 */
    fun sendTableInfo2TV(tvUUid: String?) {
        // The table array comes from getTableInfoDataJsonString, so an empty table list still
        // sends "[]".
        HoraiCloudTVRequestManager.sendMessageToTV(
            3001,
            ShopConfigManager.getInstance().shopId.toString(),
            tvUUid,
            getTableInfoDataJsonString()
        )
    }

    /* 发送商户基础信息 */
    private fun sendShopInfo(tvUUid: String) {
        // If building the JSON throws, the stack trace is printed and no shop info message is
        // sent.
        try {
            val shopInfo = JSONObject()
            shopInfo.put("shopName", ShopConfigManager.getInstance().shopName)
            shopInfo.put("serverIp", NetworkUtils.getlocalip())
            shopInfo.put("shopId", ShopConfigManager.getInstance().shopId)
            shopInfo.put("uuid", UUidManager.getUUid())
            // The version value is the app's version code, taken from the application context.
            shopInfo.put("version", Utils.getVersionCode(app()))
            shopInfo.put("token", HoraiAccountManager.getInstance().token)
            shopInfo.put("loginType", HoraiAccountManager.getInstance().loginType())
            shopInfo.put("isDebug", DebugManager.IS_NET_DEBUG)
            // The shop info goes out with code 10011 and repeats the token and UUID that were
            // already sent on their own.
            HoraiCloudTVRequestManager.sendMessageToTV(
                10011,
                ShopConfigManager.getInstance().shopId.toString(),
                tvUUid,
                shopInfo.toString()
            )
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
