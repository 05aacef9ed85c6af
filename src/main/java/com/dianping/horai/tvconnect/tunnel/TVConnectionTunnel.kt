/*
 * Sends connect and disconnect requests over one Retrofit-style request interface and reports each
 * outcome to a HoraiTVConnectResultListener. Both operations issue the same establishTVConnection
 * call, built from the config's device fields plus this device's uuid, shop id and account token.
 * The two requests differ only in their leading boolean. The call is enqueued, so each method
 * returns at once and the listener is invoked later from the callback. A response counts as
 * success only when its body's data reports success, and a successful disconnect also drops the
 * device from TVDeviceConnectManager's device map.
 */
package com.dianping.horai.tvconnect.tunnel

import com.dianping.horai.base.manager.HoraiAccountManager
import com.dianping.horai.base.manager.UUidManager
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.utils.debugLog
import com.dianping.horai.base.utils.errorLog
import com.dianping.horai.provider.TVDeviceConnectManager
import com.dianping.horai.tvconnect.HoraiTVConnectionConfig
import com.dianping.horai.tvconnect.constant.HoraiTVConnectionType
import com.dianping.horai.tvconnect.listener.HoraiTVConnectResultListener
import com.dianping.horai.tvconnect.network.HoraiTVConnectionRetrofit
import com.dianping.horai.tvconnect.network.model.ConnectionParams
import com.dianping.horai.tvconnect.network.model.HoraiTVConnectionModel
import com.dianping.horai.tvconnect.network.model.ITVConnectionRequestInterface
import com.sankuai.meituan.retrofit2.Call
import com.sankuai.meituan.retrofit2.Callback
import com.sankuai.meituan.retrofit2.Response

class TVConnectionTunnel : IConnectorTunnel {

    /**
     * Created once per tunnel from the shared HoraiTVConnectionRetrofit instance and used by both
     * connect and disconnect.
     */
    val request: ITVConnectionRequestInterface = HoraiTVConnectionRetrofit.retrofit.create(
        ITVConnectionRequestInterface::class.java
    )

    override fun connect(
        type: HoraiTVConnectionType,
        config: HoraiTVConnectionConfig,
        listener: HoraiTVConnectResultListener
    ) {

        debugLog("log_tag_horai_tv_connection", "开始建连。[建连类型]:${type.type}。[config配置]: $config")

        // The leading true marks a connect request. UUid, shop id and token are read at call time,
        // so values that change between calls are picked up.
        request.establishTVConnection(
            ConnectionParams(
                true,
                config.macAddress,
                config.uuid,
                UUidManager.getUUid(),
                ShopConfigManager.getInstance().shopId.toString(),
                HoraiAccountManager.getInstance().token,
                config.tvIPAddress,
                config.tvDeviceName
            )
        ).enqueue(object : Callback<HoraiTVConnectionModel?> {
            override fun onResponse(
                call: Call<HoraiTVConnectionModel?>?,
                response: Response<HoraiTVConnectionModel?>?
            ) {
                // A null response, null body, null data or a false success flag all fall to the
                // failure branch. For example, a response whose body is null reaches onFailed with
                // a null message.
                if (response?.body()?.data?.success == true) {

                    debugLog("log_tag_horai_tv_connection", "[建连类型]:${type.type}。TV云端通道，POS端建连成功!!${response.body()?.data}")

                    // data is non-null here, since the success check above has just read it.
                    listener.onSuccess(response.body()?.data)
                } else {
                    debugLog(
                        "log_tag_horai_tv_connection",
                        "[建连类型]:${type.type}。TV云端通道，POS端建连失败!![code]${response?.body()?.code}, msg:${response?.body()?.msg}"
                    )

                    // The listener is told before the diagnostic logs below are written.
                    listener.onFailed(response?.body()?.msg)
                    // 不输出 cookie 内容，只记录是否携带
                    debugLog("log_tag_horai_tv_connection", "[建连类型]:${type.type}。header: ${if (call?.request()?.header("cookie") != null) "cookie present" else null}")
                    debugLog(
                        "log_tag_horai_tv_connection",
                        "[建连类型]:${type.type}。TV云端通道POS端建连失败!!  code: ${response?.body()?.code}, msg: ${response?.body()?.msg}"
                    )
                }
            }

            // Reached when no response is produced, such as on a network or parsing error. The
            // listener gets the throwable's message, which can be null.
            override fun onFailure(call: Call<HoraiTVConnectionModel?>?, t: Throwable?) {
                errorLog(
                    "log_tag_horai_tv_connection",
                    "[建连类型]: ${type.type}。TV云端通道，POS端建连异常!! {message}:${t?.message}, {cause}: ${t?.cause}"
                )
                listener.onFailed(t?.message)
            }
        })
    }

    override fun disConnect(
        type: HoraiTVConnectionType,
        config: HoraiTVConnectionConfig,
        listener: HoraiTVConnectResultListener
    ) {


        debugLog("log_tag_horai_tv_connection", "[断连类型]:${type.type}。[config配置]: $config")

        // Builds the same parameters as connect except for the flag, so the device is identified
        // by the same macAddress, uuid, IP and name fields.
        request.establishTVConnection(
            ConnectionParams(
                false,
                config.macAddress,
                config.uuid,
                UUidManager.getUUid(),
                ShopConfigManager.getInstance().shopId.toString(),
                HoraiAccountManager.getInstance().token,
                config.tvIPAddress,
                config.tvDeviceName
            )
        ).enqueue(object : Callback<HoraiTVConnectionModel?> {
            override fun onResponse(
                call: Call<HoraiTVConnectionModel?>?,
                response: Response<HoraiTVConnectionModel?>?
            ) {
                if (response?.body()?.data?.success == true) {

                    debugLog("log_tag_horai_tv_connection", "[断连类型]:${type.type}。TV云端通道，POS端断连成功!!${response.body()?.data}")


                    // The removal happens before listener.onSuccess, so the listener already sees
                    // the device gone from the shared map. The failure paths leave the map
                    // untouched, and connect never adds to it in this class.
                    TVDeviceConnectManager.getInstance().devices.remove(config.uuid)

                    listener.onSuccess(response.body()?.data)

                } else {
                    // 不输出 cookie 内容，只记录是否携带
                    debugLog("log_tag_horai_tv_connection", "[断连类型]:${type.type}。header: ${if (call?.request()?.header("cookie") != null) "cookie present" else null}")
                    debugLog(
                        "log_tag_horai_tv_connection",
                        "[断连类型]:${type.type}。TV云端通道POS端断连失败!!  code: ${response?.body()?.code}, msg: ${response?.body()?.msg}"
                    )
                    // Unlike connect, the listener is notified only after the failure logs.
                    listener.onFailed(response?.body()?.msg)
                }
            }

            override fun onFailure(call: Call<HoraiTVConnectionModel?>?, t: Throwable?) {
                errorLog(
                    "log_tag_horai_tv_connection",
                    "[断连类型]: ${type.type}。TV云端通道，POS端断连异常!! {message}:${t?.message}, {cause}: ${t?.cause}"
                )
                // As with a rejected response, a request that fails outright leaves
                // TVDeviceConnectManager's device map unchanged.
                listener.onFailed(t?.message)
            }
        })
    }
}
