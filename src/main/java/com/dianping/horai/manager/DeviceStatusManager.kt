/*
 * Reports device status to a queue service, as a heartbeat and at app start. The singleton
 * registers itself with the sync looper when first built, and both looper callbacks go through
 * postDeviceInfo. That method throttles calls using the shared lastStartTime and timeGap, pings
 * asynchronously, and posts the result as a flat key/value parameter list. The request's outcome
 * is not acted on.
 */
package com.dianping.horai.manager

import android.app.ActivityManager
import android.content.Context
import com.dianping.dataservice.mapi.BasicMApiRequest
import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.dataservice.mapi.ModelRequestHandler
import com.dianping.horai.base.initapplication.AppContext
import com.dianping.horai.base.manager.HoraiAccountManager
import com.dianping.horai.base.manager.HoraiServiceManager
import com.dianping.horai.base.manager.sync.OnSyncListener
import com.dianping.horai.base.manager.sync.SyncLooperManager
import com.dianping.horai.base.mapimodel.OQWResponse
import com.dianping.horai.base.model.PingResult
import com.dianping.horai.base.utils.currentTimeMillis
import com.dianping.horai.base.utils.getSerialNumber
import com.dianping.horai.base.utils.app
import com.dianping.horai.common.PingUtils
import com.dianping.model.SimpleMsg
import com.dianping.sharkpush.SharkPush
import com.dianping.util.NetworkUtils
import kotlin.LazyThreadSafetyMode

class DeviceStatusManager : OnSyncListener{
    val timeGapNormal: Int = 5 * 60 * 1000
    /**
     * Minimum spacing between reports in milliseconds; it starts at the normal five-minute value.
     */
    var timeGap: Int = timeGapNormal
    val timeGapError: Int = 100 * 1000
    /**
     * Starting at zero lets the first report through, because the current time is far larger than
     * any gap.
     */
    private var lastStartTime : Long = 0

    init {
        SyncLooperManager.instance.addSyncListener(DeviceStatusManager::class.java.simpleName,this)
    }

    // 1: heartbeat
    override fun beatSyncOnce() {
        postDeviceInfo(1)
    }

    // 3: app start
    override fun onStart() {
        postDeviceInfo(3)
    }

    override fun onDestroy() {

    }

    companion object {
        /**
         * Synchronized lazy creation builds a single instance, so the listener in init is
         * registered only once.
         */
        val instance: DeviceStatusManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            DeviceStatusManager()
        }
    }

    public fun postDeviceInfo(type: Int) {
        val currentTime = currentTimeMillis()
        // The throttle is shared by both report types. With a gap of 300000 ms, a start report
        // sent 200000 ms after a heartbeat is dropped.
        if(currentTime-lastStartTime<timeGap){
            return
        }
        // The timestamp is taken before the ping and the request, so a report that later fails
        // still blocks the next one for a full gap.
        lastStartTime = currentTime
        PingUtils.pingAsync(object : PingUtils.IPing{
            override fun onResult(result: PingResult?) {
                // Keys and values alternate in this list, which is spread into the vararg
                // parameters of mapiPost.
                var params = mutableListOf<String>()
                params.add("type")
                params.add(type.toString())
                when(type) {
                    // The start report sends device and account identity and does not use the ping
                    // result.
                    3 -> {
                        params.add("sn")
                        params.add(getSerialNumber())
                        params.add("accountId")
                        params.add(HoraiAccountManager.getInstance().accountInfo.bizAccountId)
                        params.add("accountName")
                        params.add(HoraiAccountManager.getInstance().accountInfo.loginAccount)
                    }
                    else -> {
                        params.add("pushConnection")
                        // 10000: push tunnel connected
                        params.add((SharkPush.tunnelStatus() == 10000).toString())
                        params.add("networkType")
                        params.add(NetworkUtils.getNetworkType(app()))
                        params.add("pingConnectRate")
                        params.add(result!!.packageLoss)
                        params.add("pingConnectTime")
                        params.add(result.avg)
                        params.add("appIsActive")
                        params.add("true")

                        val am: ActivityManager? = AppContext.application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
                        if (am != null) {
                            val memoryInfo = ActivityManager.MemoryInfo()
                            am.getMemoryInfo(memoryInfo)
                            params.add("lowMemory")
                            params.add(memoryInfo.lowMemory.toString())
                            // The values are converted to doubles before dividing, so the ratio
                            // keeps its fraction. For example, 1.5 GB free of 4 GB gives 0.375,
                            // which is formatted as 0.38.
                            val availMem = memoryInfo.availMem * 1.0
                            val totalMem = memoryInfo.totalMem * 1.0
                            val data: String = String.format("%.2f", availMem / totalMem)
                            params.add("memoryState")
                            params.add(data)
                        }
                    }
                }
                val requestBuilder = BasicMApiRequest.mapiPost("http://mapi.queue-service.example/mapi/queue/queuedeviceinfo.oqw",
                    com.dianping.horai.base.mapimodel.OQWResponse.DECODER,
                    *(params.toTypedArray()))
                // When no mapi service is available, nothing is sent, but lastStartTime has
                // already been updated.
                HoraiServiceManager.mapiService()?.let {
                    it.exec(requestBuilder, object : ModelRequestHandler<OQWResponse>() {
                        // Both callbacks are empty, so success and failure are handled the same
                        // way.
                        override fun onRequestFinish(req: MApiRequest<OQWResponse>?, result: OQWResponse?) {

                        }

                        override fun onRequestFailed(req: MApiRequest<OQWResponse>?, error: SimpleMsg?) {

                        }
                    })
                }

            }
        })
    }
}
