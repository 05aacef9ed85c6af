/*
 * Pushes messages and config updates from the POS side to cloud-connected televisions over the
 * shared Retrofit client. A message is sent only after HoraiTVConnectManager returns a device list
 * showing the target online; otherwise the call is just logged. Config updates are posted directly
 * with the current shop id. The results of both are only written to the debug log and never reach
 * the caller.
 */
package com.dianping.horai.tvconnect.network

import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.utils.debugLog
import com.dianping.horai.provider.TVDeviceInfo
import com.dianping.horai.tvconnect.HoraiTVConnectManager
import com.dianping.horai.tvconnect.constant.Constants
import com.dianping.horai.tvconnect.listener.TVDeviceListListener
import com.dianping.horai.tvconnect.network.data.HoraiTVConfig
import com.dianping.horai.tvconnect.network.data.HoraiTVConfigUpdateData
import com.dianping.horai.tvconnect.network.model.HoraiTVConnectionBaseModel
import com.dianping.horai.tvconnect.network.model.ITVConnectionRequestInterface
import com.dianping.horai.tvconnect.network.model.SendTVMessageParam
import com.sankuai.meituan.retrofit2.Call
import com.sankuai.meituan.retrofit2.Callback
import com.sankuai.meituan.retrofit2.Response
import org.json.JSONObject

object HoraiCloudTVRequestManager {

    /**
     * Wraps the command code, payload string and current time in JSON, for example
     * {"code":3,"data":"...","ts":...}, and posts it as a fixed-type message to the television
     * with uuid tvUUid. A failure to fetch the device list is ignored without any log.
     */
    fun sendMessageToTV(code: Int, dpShopIdStr: String?, tvUUid: String?, dataStr: String?) {
        HoraiTVConnectManager.getTVDeviceList(object : TVDeviceListListener {
            override fun onFail(message: String?) {
            }

            override fun onSuccess(devices: List<TVDeviceInfo>?) {
                devices?.filter {
                    // A device qualifies only if its uuid equals tvUUid and its onlineStatus is
                    // above zero. A missing deviceInfo or status counts as 0, so that device is
                    // skipped. A null tvUUid matches only devices whose uuid is also null.
                    it.uuid == tvUUid && (it.deviceInfo?.onlineStatus ?: 0) > 0
                }?.let {
                    if (it.isNotEmpty()) {
                        val params = JSONObject()
                        params.put("code", code)
                        params.put("data", dataStr)
                        params.put("ts", System.currentTimeMillis())
                        HoraiTVConnectionRetrofit.retrofit.create(ITVConnectionRequestInterface::class.java)
                            .postCloudTVTableInfo(
                                SendTVMessageParam(
                                    dpShopIdStr, tvUUid, 154, params.toString()
                                )
                            )
                            .enqueue(object : Callback<HoraiTVConnectionBaseModel<Boolean>> {
                                override fun onResponse(
                                    call: Call<HoraiTVConnectionBaseModel<Boolean>>?,
                                    response: Response<HoraiTVConnectionBaseModel<Boolean>>?
                                ) {
                                    debugLog(Constants.LOG_TAG_HORAI_TV_CONNECTION, "Pos发送消息给TV, 命令码:${code} , result: ${response?.body()?.data}")
                                }

                                override fun onFailure(
                                    call: Call<HoraiTVConnectionBaseModel<Boolean>>?,
                                    t: Throwable?
                                ) {
                                    debugLog(Constants.LOG_TAG_HORAI_TV_CONNECTION, "Pos发送消息给TV , failure: ${t?.message}")
                                }
                            })
                        // Returning here skips the log below. Reaching that log means the list was
                        // null or no device matched.
                        return
                    }
                }
                debugLog(Constants.LOG_TAG_HORAI_TV_CONNECTION, "Pos发送消息给TV,未查到存在云端设备列表, 不执行!code:${code}")
            }
        }, true)
    }

    /**
     * Posts the new config for tvUUid with the shop id read from ShopConfigManager at call time,
     * without checking the device list first.
     */
    fun updateCloudTVConfig(tvUUid: String, tvUpdateConfig: HoraiTVConfig) {
        HoraiTVConnectionRetrofit.retrofit.create(ITVConnectionRequestInterface::class.java)
            .updateTVConfig(
                HoraiTVConfigUpdateData(ShopConfigManager.getInstance().shopIdStr, "", tvUUid, tvUpdateConfig)
            ).enqueue(object : Callback<HoraiTVConnectionBaseModel<Boolean>> {
                override fun onResponse(
                    call: Call<HoraiTVConnectionBaseModel<Boolean>>?,
                    response: Response<HoraiTVConnectionBaseModel<Boolean>>?
                ) {
                    // A null body or data is logged as null. Neither outcome triggers a retry or a
                    // callback.
                    debugLog(Constants.LOG_TAG_HORAI_TV_CONNECTION, "更新tv config result: ${response?.body()?.data}")
                    // nothing further is done on a successful update
                    response?.body()?.data?.takeIf { it }?.let { }
                }

                override fun onFailure(call: Call<HoraiTVConnectionBaseModel<Boolean>>?, t: Throwable?) {
                    debugLog(Constants.LOG_TAG_HORAI_TV_CONNECTION, "更新tv config fail: ${t?.message}")
                }
            })
    }
}
