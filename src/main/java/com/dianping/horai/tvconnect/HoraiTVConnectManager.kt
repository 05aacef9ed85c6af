/*
 * A singleton front door for cloud-mode TV handling that implements four interfaces by forwarding
 * to three helpers. Connection and listener calls go to one HoraiTVConnectionDispatcher, device
 * list, config and voice calls go to one HoraiTVDeviceManager, and config caching goes to one
 * HoraiTVConfigManager. init must run first: it subscribes the device manager to connection
 * events, requests the device list uncached, and registers this object on the default EventBus so
 * onCloudTVCmdEvent receives CloudTVMessageEvent. The isCloudModeOn flag, which is mirrored into
 * CloudTVManager, is combined with network availability to gate config pushes, voice info and
 * incoming cloud messages. Cloud entries of device type 3 are purged from TVDeviceConnectManager
 * whenever the network is down or the fetched list is empty.
 */
package com.dianping.horai.tvconnect

import com.dianping.horai.base.cloud.event.CloudTVMessageEvent
import com.dianping.horai.base.cloud.tv.CloudTVManager
import com.dianping.horai.base.initapplication.AppContext
import com.dianping.horai.base.utils.debugLog
import com.dianping.horai.provider.TVConfig
import com.dianping.horai.provider.TVDeviceConnectManager
import com.dianping.horai.provider.TVDeviceInfo
import com.dianping.horai.tvconnect.config.HoraiTVConfigManager
import com.dianping.horai.tvconnect.config.IHoraiTVConfigInterface
import com.dianping.horai.tvconnect.constant.HoraiTVCommandType
import com.dianping.horai.tvconnect.constant.HoraiTVConnectionType
import com.dianping.horai.tvconnect.listener.TVConnectionListener
import com.dianping.horai.tvconnect.listener.TVDeviceListListener
import com.dianping.horai.tvconnect.network.data.HoraiTVConfig
import com.dianping.horai.tvconnect.route.HoraiTVConnectionDispatcher
import com.dianping.horai.tvconnect.route.HoraiTVDeviceManager
import com.dianping.horai.tvconnect.route.IHoraiDeviceInterface
import com.dianping.horai.tvconnect.route.ITVCommandSender
import com.dianping.horai.tvconnect.route.ITVConnectionDispatch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

object HoraiTVConnectManager : ITVConnectionDispatch, IHoraiDeviceInterface, ITVCommandSender, IHoraiTVConfigInterface {

    /**
     * Holds the listener registry; every connect, disconnect and listener registration made
     * through this object is forwarded here.
     */
    private val connectionDispatcher = HoraiTVConnectionDispatcher()
    private val deviceManager = HoraiTVDeviceManager()
    private val configManager = HoraiTVConfigManager()

    fun init() {
        debugLog("log_tag_cloud_tv", "初始化TV云端模式管理类")
        // Makes the device manager one of the dispatcher's connection listeners, so it is notified
        // through the same channel as outside listeners.
        connectionDispatcher.registerTVConnectionListener(deviceManager)
        // Both callbacks only log, and the list is not stored here; useCache is passed as false.
        getTVDeviceList(object : TVDeviceListListener {
            override fun onSuccess(deviceList: List<TVDeviceInfo>?) {
                debugLog("log_tag_cloud_tv", "TV云端模式管理类初始化，请求设备列表，获取数量。")
            }

            override fun onFail(errorMsg: String?) {
                debugLog("log_tag_cloud_tv_error", "TV云端模式管理类初始化，请求设备列表，获取数量失败。")
            }
        }, false)

        // Greenrobot EventBus throws when an already registered subscriber registers again, so
        // this check lets init be called repeatedly without failing here.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun connect(type: HoraiTVConnectionType, config: HoraiTVConnectionConfig) {
        connectionDispatcher.connect(type, config)
    }

    override fun disConnect(type: HoraiTVConnectionType, config: HoraiTVConnectionConfig) {
        connectionDispatcher.disConnect(type, config)
    }

    override fun registerTVConnectionListener(listener: TVConnectionListener) {
        connectionDispatcher.registerTVConnectionListener(listener)
    }

    override fun unRegisterTVConnectionListener(listener: TVConnectionListener) {
        connectionDispatcher.unRegisterTVConnectionListener(listener)
    }

    override fun registerTVDisConnectionListener(listener: TVConnectionListener) {
        connectionDispatcher.registerTVDisConnectionListener(listener)
    }

    override fun unRegisterDisConnectionListener(listener: TVConnectionListener) {
        connectionDispatcher.unRegisterDisConnectionListener(listener)
    }

    override fun sendCommand(commandCode: Int, type: HoraiTVCommandType, content: String) {

    }

    /**
     * Map.filter builds a separate map, so the keys are collected first and removed afterwards;
     * the live device map is never changed while it is being iterated.
     */
    internal fun clearCloudDeviceInfo() {
        // device type 3: cloud TV device
        val tvDeviceList = TVDeviceConnectManager.getInstance().devices
                .filter { it.value.deviceInfo.deviceType == 3 }
        tvDeviceList.forEach {
            TVDeviceConnectManager.getInstance().devices.remove(it.key)
        }
    }

    /**
     * When offline, the device manager is not queried: cloud entries are cleared and the caller
     * gets onFail with a fixed message. Otherwise the caller's listener is wrapped. A null or
     * empty list clears cloud entries but is still passed on unchanged, including null. A failure
     * is passed on and leaves the entries untouched.
     */
    override fun getTVDeviceList(listener: TVDeviceListListener, useCache: Boolean) {
        if (!isNetworkAvailable()) {
            clearCloudDeviceInfo()
            listener.onFail("未连接网络!")
            return
        }
        deviceManager.getTVDeviceList(object : TVDeviceListListener {
            override fun onSuccess(deviceList: List<TVDeviceInfo>?) {
                if (deviceList.isNullOrEmpty()) {
                    clearCloudDeviceInfo()
                }
                listener.onSuccess(deviceList)
            }

            override fun onFail(errorMsg: String?) {
                listener.onFail(errorMsg)
            }
        }, useCache)
    }

    override fun getTVDeviceSize(): Int = deviceManager.getTVDeviceSize()

    /**
     * Returns null whenever the cloud channel is off. Otherwise it returns whatever the device
     * manager produced, and it posts that result to the config manager only when the result is
     * non-null and the uuid is neither null nor empty.
     */
    override fun sendTVConfig(tvUUid: String?, tvConfig: TVConfig?): TVConfig? {
        if (!isCloudTVChannel()) {
            return null
        }
        val sendConfig = deviceManager.sendTVConfig(tvUUid, tvConfig)
        if (sendConfig != null && !tvUUid.isNullOrEmpty()) {
            configManager.postTVConfigUpdate(tvUUid!!, sendConfig)
        }
        return sendConfig
    }

    override fun sendCallVoiceInfo(tvUUid: String?) {
        if (!isCloudTVChannel()) {
            return
        }
        deviceManager.sendCallVoiceInfo(tvUUid)
    }

    /**
     * Re-fetches the list without cache. A non-empty list turns cloud mode on, while an empty list
     * leaves the flag as it was. Any failure, including the offline path of getTVDeviceList, turns
     * it off. Example: three devices with statuses 1, 0 and 1 set the flag to true and trigger two
     * syncDeviceData2TV calls.
     */
    fun autoReConnect() {
        debugLog("log_tag_cloud_tv", "云端化自动重连 -- start")
        getTVDeviceList(object : TVDeviceListListener {
            override fun onSuccess(deviceList: List<TVDeviceInfo>?) {
                if (deviceList != null) {
                    debugLog("log_tag_cloud_tv", "云端化自动重连，tv设备列表大小: ${deviceList.size}")

                    if (deviceList.isNotEmpty()) {
                        isCloudModeOn = true
                    }

                    deviceList.filter { it.deviceInfo.connectionStatus == CloudTVConstants.CLOUD_TV_STATUS_CONNECTED }
                            .forEach {
                                debugLog("log_tag_cloud_tv", "云端化自动重连【设备ID】: ${it.uuid}， connectionStatus = ${CloudTVConstants.CLOUD_TV_STATUS_CONNECTED}")
                                deviceManager.syncDeviceData2TV(it.uuid, tvDeviceInfo = it)
                            }
                }
            }

            override fun onFail(errorMsg: String?) {
                isCloudModeOn = false
            }
        }, false)
    }

    private fun isNetworkAvailable(): Boolean {
        return AppContext.isNetworkAvailable()
    }

    //网络情况和配置开关
    fun isCloudTVChannel(): Boolean = isCloudModeOn && isNetworkAvailable()

    override fun hasOnlineCloudDevice(): Boolean = deviceManager.hasOnlineCloudDevice()

    /**
     * Every assignment goes through this setter, which keeps CloudTVManager.isCloudTVModeOn equal
     * to this flag. The initial false, however, is written straight to the backing field and is
     * never pushed to CloudTVManager.
     */
    var isCloudModeOn = false
        set(value) {
            debugLog("log_tag_cloud_tv", "云端模式开关修改, new value: $value")
            CloudTVManager.isCloudTVModeOn = value
            field = value
        }

    /**
     * Delivered on the main thread, and only after init has registered this object; events posted
     * earlier are not received.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCloudTVCmdEvent(event: CloudTVMessageEvent) {
        // Events arriving while cloud mode is off or the network is down are dropped, not queued.
        if (!isCloudTVChannel()) {
            debugLog("log_tag_cloud_tv", "云端模式关闭，不处理cloud message")
            return
        }
        debugLog("log_tag_cloud_tv", "收到message信息：[code]:${event.code}, [tvUUID]: ${event.tvUUid}, [content]:${event.content}")
        // The when has no else branch, so codes not listed here are ignored after being logged.
        when (event.code) {
            10010 -> { // 同步餐桌配置信息
                deviceManager.syncDeviceData2TV(event.tvUUid)
            }
            2001, // 占座成功通知
            2006, // 占座成功通知
            2004, // 普通queue刷新
            2007 -> { // 就餐人数调整失败
                // These four codes pass an empty uuid to the device manager, while 5003 and 5002
                // below pass the event's tvUUid along.
                deviceManager.syncQueueInfo2AllTV(event.code, "", event.content)
            }
            5003, // 叫号操作通知
            5002 -> { // 停止叫号通知
                deviceManager.syncQueueInfo2AllTV(event.code, event.tvUUid, event.content)
            }
            3001 -> { // 餐桌变更通知
                // Uses the cached list (useCache true) and sends table info to every device in it;
                // a failure is ignored.
                getTVDeviceList(object: TVDeviceListListener {
                    override fun onSuccess(deviceList: List<TVDeviceInfo>?) {
                        if (deviceList != null) {
                            deviceList.forEach {
                                deviceManager.sendTableInfo2TV(it.uuid)
                            }
                        }
                    }

                    override fun onFail(errorMsg: String?) {
                    }

                }, true)
            }
        }
    }

    /**
     * Unlike postTVConfigUpdate, the two cache methods below are not gated on cloud mode or the
     * network.
     */
    override fun getTVConfig(tvUUID: String): HoraiTVConfig? {
        return configManager.getTVConfig(tvUUID)
    }

    override fun saveTVConfigCache(tvUUID: String, tvCOnfig: HoraiTVConfig) {
        configManager.saveTVConfigCache(tvUUID, tvCOnfig)
    }

    /**
     * The same gate as sendTVConfig applies: nothing is posted unless cloud mode is on and the
     * network is available.
     */
    override fun postTVConfigUpdate(tvUUID: String, tvConfig: TVConfig) {
        if (!isCloudTVChannel()) {
            return
        }
        configManager.postTVConfigUpdate(tvUUID, tvConfig)
    }
}
