/*
 * Routes incoming messages, each an integer code with a string payload, to the app's queue and
 * table data services, shop configuration, promotions and voice players. handlerMsg is the single
 * entry point: it parses the payload with Gson into models, or with JSONObject for single fields,
 * and hands the result to a singleton service. Several branches remember the hashCode of the last
 * payload they applied and skip an identical one. Table-list updates and logout also notify the
 * OnQueueChange registered through setQueueListener, and those notifications are skipped while
 * none is set.
 */
package com.dianping.horai.provider

import android.text.TextUtils
import android.util.Log
import com.dianping.horai.base.constants.UpdateCreateQueueFail
import com.dianping.horai.base.dataservice.TableDataService
import com.dianping.horai.base.initapplication.AppContext
import com.dianping.horai.base.manager.OfflineResourceManger
import com.dianping.horai.base.manager.PromotionManager
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.mapimodel.OQWQueueTemplatePrint
import com.dianping.horai.base.model.BroadcastInfo
import com.dianping.horai.base.model.CustomVoiceInfo
import com.dianping.horai.base.model.PromotionInfo
import com.dianping.horai.base.model.QueueInfo
import com.dianping.horai.base.model.TableTypeInfo
import com.dianping.horai.base.sound.QueueVoicePlayerManager
import com.dianping.horai.base.sound.QueueVoiceUtils
import com.dianping.horai.base.sound.broadcastplayer.BroadcastPlayer
import com.dianping.horai.base.sound.broadcastplayer.OnPlayingListener
import com.dianping.horai.base.utils.IdleHandler
import com.dianping.horai.base.utils.myGson
import com.dianping.horai.localconnect.core.BroadcastOption
import com.dianping.horai.localservice.QueueDataService
import com.google.gson.reflect.TypeToken
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class PosDeviceReceiveManager {

    val TAG = "PosDeviceReceiveManager"

    companion object {
        /**
         * Created on first access; SYNCHRONIZED mode gives concurrent first callers one shared
         * instance.
         */
        val instance: PosDeviceReceiveManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            PosDeviceReceiveManager()
        }
    }

    /**
     * Told onInit after a table or custom table list is replaced and onLogout for code 1002; null
     * until setQueueListener is called.
     */
    private var onQueueChange: PosClientConnectManager.OnQueueChange? = null

    /**
     * These hashes belong to codes 3001, 3002, 3003, 3008 and 3009 in that order. A hash is stored
     * only after the empty check passes, so an empty payload never resets it, and resending
     * identical JSON does nothing.
     */
    private var lastTableHashcode = 0
    private var lastPromotionHashcode = 0
    private var lastCustomVoiceHashcode = 0
    private var lastPrintTemplateHashcode = 0
    private var lastCustomTableHashcode = 0


    /**
     * A code with no matching branch has no effect. org.json throws JSONException on malformed
     * text or a missing key, and nothing here catches it, so the exception reaches the caller.
     */
    fun handlerMsg(code: Int, data: String) {
        Log.d("handlerMsg", "code: $code")
        when (code) {
            2001 -> if (!TextUtils.isEmpty(data)) {
                // The whole array replaces the queue data in one updateQueueData call.
                val infoList = myGson().fromJson<ArrayList<QueueInfo>>(data, object :
                    TypeToken<List<QueueInfo>>() {

                }.type)
                QueueDataService.getInstance().updateQueueData(infoList)
            }
            3000 -> {
                if (!TextUtils.isEmpty(data)) {
                    // Keys are read and applied one by one, so a missing key stops the branch
                    // partway. For example, if skipCallNum is absent, shopId, tableZeroSet and the
                    // remarks are already applied, but isPlayDing is not.
                    val jsonObject = JSONObject(data)
                    // 来一个配置信息，主要有 shopId，
                    val shopId = jsonObject.getInt("shopId")
                    val tableZeroSet = jsonObject.getInt("tableZeroSet")
                    // a shopId of 0 leaves the current shop unchanged
                    if (shopId != 0) {
                        ShopConfigManager.getInstance().setShopId(shopId, TAG)
                    }
                    ShopConfigManager.getInstance().configDetail.tableZeroSet = tableZeroSet

                    val remarkStr = jsonObject.getString("remarkList").let {
                        it ?: ""
                    }

                    // An empty remarkList string keeps the remark list already stored.
                    if (remarkStr.isNotEmpty()) {
                        val remarkList =
                            myGson().fromJson<List<String>>(
                                remarkStr, object : TypeToken<List<String>>() {}.type
                            )
                        ShopConfigManager.getInstance().setRemarkList(remarkList)
                    }

                    val skipCallNum = jsonObject.getInt("skipCallNum")
                    ShopConfigManager.getInstance().configDetail.skipCallNum = skipCallNum


                    val isPlayDing = jsonObject.getBoolean("isPlayDing")
                    ShopConfigManager.getInstance().setPlayDingConfig(isPlayDing)


                }
            }

            3001 -> if (!TextUtils.isEmpty(data)) {
                // The hash is recorded before parsing, so a repeat of this payload is skipped even
                // if the parse below throws.
                if (lastTableHashcode == data.hashCode()) return
                lastTableHashcode = data.hashCode()
                val tableTypeList = myGson().fromJson<ArrayList<TableTypeInfo>>(data,
                    object : TypeToken<List<TableTypeInfo?>?>() {

                    }.type)
                TableDataService.getInstance().updateTableList(tableTypeList)
                // With no listener the branch ends here; otherwise the listener reinitialises
                // against the new table list.
                onQueueChange?:return
                onQueueChange?.onInit()
            }

            3002 -> {
                // A return here exits handlerMsg itself, which is harmless because no code follows
                // the when.
                if (TextUtils.isEmpty(data)) return
                if (lastPromotionHashcode == data.hashCode()) return
                lastPromotionHashcode = data.hashCode()
                val promotionInfos =
                    myGson().fromJson<ArrayList<PromotionInfo>>(data, object :
                        TypeToken<List<PromotionInfo>>() {

                    }.type)
                PromotionManager.getInstance().setPromotionInfos(promotionInfos)
            }

            3003 -> {
                if (TextUtils.isEmpty(data)) return
                if (lastCustomVoiceHashcode == data.hashCode()) return
                lastCustomVoiceHashcode = data.hashCode()
                // Gson yields null for a literal null payload, and setCustomVoiceInfo then falls
                // back to package 0.
                val customVoiceInfo = AppContext.getGson()
                    .fromJson(data, CustomVoiceInfo::class.java)
                setCustomVoiceInfo(customVoiceInfo)
            }


            3008 -> {
                if (TextUtils.isEmpty(data)) return
                if (lastPrintTemplateHashcode == data.hashCode()) return
                lastPrintTemplateHashcode = data.hashCode()
                // The parsed template is stored in shop configuration without further checks.
                val templatePrint = AppContext.getGson()
                    .fromJson(data, OQWQueueTemplatePrint::class.java)
                ShopConfigManager.getInstance().setTemplatePrint(templatePrint)
            }

            3009 -> if (!TextUtils.isEmpty(data)) {
                if (lastCustomTableHashcode == data.hashCode()) return
                lastCustomTableHashcode = data.hashCode()
                val tableList = myGson().fromJson<ArrayList<TableTypeInfo>>(data,
                    object : TypeToken<List<TableTypeInfo?>?>() {

                    }.type)
                // This follows the same steps as 3001 but fills the custom table list instead.
                TableDataService.getInstance().updateCustomTableList(tableList)
                onQueueChange?:return
                onQueueChange?.onInit()
            }

            2003 -> if (!TextUtils.isEmpty(data)) {
                val jsonObject = JSONObject(data)
                // Only the status of the order named by orderViewId changes; the rest of its data
                // is kept.
                val orderViewId = jsonObject.getString("orderViewId")
                val status = jsonObject.getInt("status")
                QueueDataService.getInstance().updateQueueOrderStatus(orderViewId, status)
            }

            2004 -> if (!TextUtils.isEmpty(data)) {
                // One order object is applied through updateQueueInfo, unlike 2001, which replaces
                // the full list.
                val orderInfo = myGson().fromJson(data, QueueInfo::class.java)
                QueueDataService.getInstance().updateQueueInfo(orderInfo)
            }

            2005 -> {
                if (TextUtils.isEmpty(data)) return
                // 更新数据框，更新成功或者失败
                val jsonObject = JSONObject(data)
                val orderViewId = jsonObject.getString("orderViewId")
                val queueCode = jsonObject.getInt("queueCode")
                val queueMsg = jsonObject.getString("queueMsg")
                // Subscribers receive the order id, code and message; this branch leaves queue
                // data untouched.
                EventBus.getDefault().post(UpdateCreateQueueFail(orderViewId, queueCode, queueMsg))
            }

            1002 -> {
                // The payload is ignored, and nothing happens when no listener is registered.
                onQueueChange?.onLogout()
            }

            5002 -> {
                if (TextUtils.isEmpty(data)) return
                val jsonObject = JSONObject(data)
                var callContent = jsonObject.getString("callContent")
                // An empty content or one of exactly "*" is never played.
                if ("*" == callContent || callContent.isEmpty()) return
                // a trailing 'Z' is dropped before the content is queued for playback
                if (callContent.last() == 'Z') {
                    callContent = callContent.dropLast(1)
                }
                QueueVoicePlayerManager.getInstance().addQueue(callContent)
            }

            5004 -> {
                if (TextUtils.isEmpty(data)) return
                // The null check covers a literal null payload, for which Gson returns null.
                val option = AppContext.getGson().fromJson(data, BroadcastOption::class.java)
                if (option != null) {
                    // The player loops over broadcastInfos using the option's repast and interval.
                    // Playing and error callbacks do nothing here.
                    BroadcastPlayer.getInstance().playBroadCastLoop(option.broadcastInfos,
                        option.repast,
                        option.interval,
                        object : OnPlayingListener<BroadcastInfo> {
                            override fun onPlaying(info: BroadcastInfo?) {}

                            override fun onErrorWithMsg(msg: String?) {
                            }

                            override fun onNeedDownloadTTSFile(
                                infos: List<BroadcastInfo>?,
                                playWhenReady: Boolean
                            ) {
                                // When TTS files are needed, the offline data file download
                                // starts. Only its progress is logged.
                                OfflineResourceManger.downloadOfflineDatFile(object :
                                    OfflineResourceManger.DownloadListener {
                                    override fun onStart() {

                                    }

                                    override fun onProgress(progress: Float) {
                                        Log.d(TAG, progress.toString())
                                    }

                                    override fun onError(msg: String?) {

                                    }

                                    override fun onSuccess(progress: Long) {

                                    }
                                })
                            }
                        })
                }
            }

            5005 -> {
                // Broadcast playback stops whatever the payload holds.
                BroadcastPlayer.getInstance().stopAll()
            }
        }
    }


    /**
     * A non-null package is deferred to IdleHandler. There, missing voice files are downloaded
     * first, and only then does the player switch to packageId with its tableNoVoiceStatus. A null
     * package switches at once to package 0 with status 0.
     */
    private fun setCustomVoiceInfo(customVoiceInfo: CustomVoiceInfo?) {
        if (customVoiceInfo != null) {
            IdleHandler.handle(Runnable {
                val packageId = customVoiceInfo.id
                if (!QueueVoiceUtils.checkoutVoiceFilesComplete(packageId, customVoiceInfo)) {
                    QueueVoiceUtils.downloadVoicePackage(packageId, customVoiceInfo)
                }
                QueueVoicePlayerManager.getInstance().checkoutPackage(
                    packageId, customVoiceInfo.tableNoVoiceStatus
                )
            })
        } else {
            QueueVoicePlayerManager.getInstance().checkoutPackage(0, 0)
        }
    }

    /**
     * This replaces any earlier listener, and passing null turns the callbacks off.
     */
    fun setQueueListener(onQueueChange: PosClientConnectManager.OnQueueChange?) {
        this.onQueueChange = onQueueChange
    }




}
