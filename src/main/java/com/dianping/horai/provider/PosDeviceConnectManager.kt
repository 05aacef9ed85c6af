/*
 * Acts as the host side of the LAN link, pushing shop configuration and voice and broadcast
 * commands to connected devices. On creation it registers with AppLifeManager. onStart subscribes
 * to EventBus, initialises LocalConnectManager and sends the full shop configuration when a device
 * connects; onDestroy unsubscribes and shuts the connections down. The EventBus handlers turn
 * call-voice, stop-voice, voice-package, broadcast and broadcast-stop events into coded messages.
 * Every message goes through send, which queues a broadcast to type-2 devices on
 * SingleBackService.
 */
package com.dianping.horai.provider

import android.text.TextUtils
import com.dianping.horai.base.constants.CheckoutCallPackageEvent
import com.dianping.horai.base.constants.MediaBroadcastEvent
import com.dianping.horai.base.constants.StopCallVoiceEvent
import com.dianping.horai.base.dataservice.BroadcastDataEvent
import com.dianping.horai.base.dataservice.QueueVoiceData
import com.dianping.horai.base.dataservice.TableDataService
import com.dianping.horai.base.initapplication.AppContext
import com.dianping.horai.base.manager.AppLifeManager
import com.dianping.horai.base.manager.IManagerLife
import com.dianping.horai.base.manager.PromotionManager
import com.dianping.horai.base.manager.SingleBackService
import com.dianping.horai.base.manager.UUidManager
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.model.BroadcastInfo
import com.dianping.horai.base.model.CustomVoiceInfoDao
import com.dianping.horai.base.utils.app
import com.dianping.horai.base.utils.broadcastInfoDao
import com.dianping.horai.base.utils.customVoiceInfoDao
import com.dianping.horai.base.utils.getShopId
import com.dianping.horai.base.utils.myGson
import com.dianping.horai.localconnect.LocalConnectManager
import com.dianping.horai.localconnect.core.BroadcastOption
import com.dianping.horai.localconnect.core.OnConnectListener
import com.dianping.horai.localservice.lan.LocalQueueDataProvider
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Pos机单例
 */
class PosDeviceConnectManager private constructor() : IManagerLife
{
    companion object{
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED){
            PosDeviceConnectManager()
        }
    }

    init {
        // Runs only once, on the first read of instance.
        AppLifeManager.getInstance().register(this)
    }

    override fun onStart() {
        // EventBus throws if the same subscriber registers twice. Catching the exception lets a
        // repeated onStart still reach the connection setup below.
        try {
            EventBus.getDefault().register(this)
        }catch (e:Exception){
            e.printStackTrace()
        }
        var shopConfigManager = ShopConfigManager.getInstance()
        var isClient = shopConfigManager.isClientLogin
        LocalConnectManager.getInstance().init(app(), UUidManager.getUUid(), true)
        LocalConnectManager.getInstance().registerConnectListener(PosDeviceConnectManager::class.java.simpleName, object : OnConnectListener{
            override fun onConnect(uuid: String) {
                var record = LocalConnectManager.getInstance().getDevice(uuid)
                // A device recorded with deviceType 0 gets nothing. Any other device, or one with
                // no record, receives the whole configuration through sendShopConfig.
                if(record != null && record.deviceType == 0){
                    return
                }
                sendShopConfig()
            }
            override fun onDisConnect(uuid: String) {}
            override fun onConnectError(uuid: String?, msg: String?) {}
        })
        LocalQueueDataProvider.instance.isClient = isClient
    }

    override fun onDestroy() {
        try {
            // Guarded like registration, so a failure here cannot stop the connection teardown
            // that follows.
            EventBus.getDefault().unregister(this)
        }catch (e:Exception){
            e.printStackTrace()
        }
        LocalConnectManager.getInstance().unregisterConnectLister(PosDeviceConnectManager::class.java.simpleName)
        disConnectAll()
    }

    fun disConnectAll() {
        // Type-2 devices are dropped before the manager is shut down. Type 2 is also the target of
        // every broadcast in send.
        LocalConnectManager.getInstance().disConnectByType(2)
        LocalConnectManager.getInstance().shutdown()
    }

    /**
     * 连接指定IP的设备
     */
    fun connect(ip:String){
        LocalConnectManager.getInstance().connect(ip,8349)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQueueVoice(voiceData: QueueVoiceData?) {
        // A null event or empty voice text sends nothing. Otherwise the text goes out as a
        // callContent field under code 5002.
        if (voiceData != null && !TextUtils.isEmpty(voiceData.voice)) {
            val json = JSONObject()
            try {
                json.put("callContent", voiceData.voice)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            send(5002, json.toString())
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQueueVoice(voiceData: StopCallVoiceEvent?) {
        // Shares its name with the handler above, but EventBus chooses by parameter type, so a
        // StopCallVoiceEvent maps to 5003 with an empty body.
        send(5003, "")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCheckoutPackage(event: CheckoutCallPackageEvent) {
        sendCustomVoice()
    }

    private fun sendCustomVoice() {
        val shopConfigManager = ShopConfigManager.getInstance()
        val packageId = shopConfigManager.customVoicePackageId
        // unique() yields at most one matching row. If no package matches the configured id, Gson
        // turns the null into the text null, and that is what gets sent.
        val voiceInfo = customVoiceInfoDao().queryBuilder().where(CustomVoiceInfoDao.Properties.Id.eq(packageId)).unique()
        val json = AppContext.getGson().toJson(voiceInfo)
        send(3003, json)
    }

    private fun sendPromotionInfos() {
        val array = JSONArray()
        val promotionManager = PromotionManager.getInstance()
        val infos = promotionManager.validPromotionInfos
        // A null list and null entries are skipped, so devices then receive an empty array "[]"
        // rather than no message.
        if (infos != null) {
            for (item in infos) {
                if (item != null) {
                    val `object` = JSONObject()
                    `object`.put("promotionId", item.promotionId)
                    `object`.put("shopName", item.shopName)
                    `object`.put("name", item.name)
                    `object`.put("valid", item.valid)
                    `object`.put("beginTime", item.beginTime)
                    `object`.put("endTime", item.endTime)
                    `object`.put("addTime", item.addTime)
                    `object`.put("condition", item.condition)
                    `object`.put("content", item.content)
                    `object`.put("autoPrint", item.autoPrint)
                    array.put(`object`)
                }
            }
        }
        send(3002, array.toString())
    }
    fun sendShopConfig() {
        // These become five separate messages, queued on SingleBackService in this order: 3000,
        // 3003, 3009, 3008, 3002.
        sendBaseConfig()
        sendCustomVoice()
        sendCustomTableList()
        sendPrinterTemplate()
        sendPromotionInfos()
    }

    /**
     * 店铺基础配置
     */
    private fun sendBaseConfig() {
        val json = JSONObject()
        val gson = myGson()
        json.put("shopId", getShopId())
        val manager = ShopConfigManager.getInstance()
        json.put("tableZeroSet", manager.configDetail.tableZeroSet)
        // remarkList, skipCallNum and isPlayDing are stored as Gson-produced strings, not nested
        // JSON, so the receiver must parse them again; for example, true arrives as the string
        // "true".
        json.put("remarkList", gson.toJson(manager.remarkList))
        json.put("skipCallNum", gson.toJson(manager.configDetail.skipCallNum))
        json.put("isPlayDing", gson.toJson(manager.isPlayDing))
        send(3000, json.toString())
    }

    private fun sendPrinterTemplate() {
        val gson = myGson()
        val manager = ShopConfigManager.getInstance()
        val json = gson.toJson(manager.templatePrint)
        send(3008, json)
    }

    private fun sendCustomTableList(){
        val gson = myGson()
        val manager = TableDataService.getInstance()
        val json = gson.toJson(manager.customizeTableList)
        send(3009, json)
    }
    /**
     * 排队播报更换监听
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBroadcastChange(event: BroadcastDataEvent) {
        val shopConfigManager = ShopConfigManager.getInstance()
        val repeat = shopConfigManager.broadcastSetting.repeat
        val repeatInterval = shopConfigManager.broadcastSetting.repeatInterval
        val option = BroadcastOption(
            1, repeat, repeatInterval
        )
        // Only looping items are attached, so the list is empty when none are marked looping.
        option.broadcastInfos = loadLoopBroadcastData()
        val json = AppContext.getGson().toJson(option)
        send(5004, json)
    }
    /**
     * 停止播报监听
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBroadcastStop(event: MediaBroadcastEvent) {
        send(5005, "")
    }

    /**
     * 加载循环播报信息
     */
    private fun loadLoopBroadcastData(): List<BroadcastInfo> {
        // Every stored broadcast is loaded and filtered in memory, and the stored order is kept.
        val allDatas = broadcastInfoDao().loadAll()
        val result = ArrayList<BroadcastInfo>()
        for (item in allDatas){
            if (item.isLooping){
                result.add(item)
            }
        }
        return result
    }

    private fun send(code: Int, content: String) {
        // Posting here keeps the network send off the main thread that the EventBus handlers run
        // on.
        SingleBackService.getInstance().handleEvent(Runnable {
            LocalConnectManager.getInstance().broadcast(2, code, content)
        })
    }
}
