/*
 * Runs a repeating heartbeat for as long as the service lives. Each Handler message posts a
 * queue-update event, reports device info, sends a network request, then schedules the next
 * message after the configured interval. Request results update the shop config intervals, track
 * network availability through a failure counter and EventBus, and can trigger logout. Companion
 * fields hold state that other code reads, and the optional IBeatHeart hook is called on start and
 * on each beat.
 */
package com.dianping.horai.service

import android.annotation.SuppressLint
import android.app.Application
import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Message
import com.dianping.dataservice.mapi.BasicMApiRequest
import com.dianping.dataservice.mapi.CacheType
import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.dataservice.mapi.ModelRequestHandler
import com.dianping.horai.constants.UpdateQueueEvent
import com.dianping.horai.initapplication.HoraiInitApp
import com.dianping.horai.manager.config.ShopConfigManager
import com.dianping.horai.mapimodel.OQWHeartbeatResponse
import com.dianping.horai.utils.postDeviceInfoByBeatHeart
import com.dianping.horai.utils.sendNovaCodeLog
import com.dianping.horai.utils.mapiService
import com.dianping.model.SimpleMsg
import org.greenrobot.eventbus.EventBus

class HeartBeatService : Service() {

    /**
     * Optional hook set through the companion field: startBeatHeartNotify gets this service on
     * creation and on every start command, and beatHeartOnce runs after each heartbeat request is
     * sent.
     */
    interface IBeatHeart {
        fun beatHeartOnce()
        fun startBeatHeartNotify(service: HeartBeatService)
    }

    val MESSAGE_HEARTBEAT = 2

    @SuppressLint("HandlerLeak")
    val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            when (msg?.what) {
                MESSAGE_HEARTBEAT -> {
                    isRunning = true
                    EventBus.getDefault().post(UpdateQueueEvent())
                    postDeviceInfoByBeatHeart()
                    heartBeatOnce()
                    // Clears any pending heartbeat so that repeated heartBeatStart calls leave a
                    // single scheduled chain.
                    removeMessages(MESSAGE_HEARTBEAT)
                    var peatTime = ShopConfigManager.getInstance().infoDetail.heartBeatTime
                    // The interval is in seconds, and zero falls back to 10: heartBeatTime 0 gives
                    // a 10000 ms delay, and 30 gives 30000 ms.
                    if (peatTime == 0) {
                        peatTime = 10
                    }
                    sendEmptyMessageDelayed(MESSAGE_HEARTBEAT, (peatTime * 1000).toLong())
                    lastHeartTime = System.currentTimeMillis()

                }
            }
        }
    }

    //网络状态可用
    companion object {
        val NETWORK_AVAILABLE = 1
        val NETWORK_UNAVAILABLE = 2
        /**
         * Kept static so other code can read network state and running status without binding to
         * the service.
         */
        var networkStatus = NETWORK_AVAILABLE
        var isRunning = false
        var lastHeartTime: Long = 0
        var iBeatHeart: IBeatHeart? = null

        fun start(application: Application) {
            val intent = Intent(application, HeartBeatService::class.java)
            try {
                application.startService(intent)
            } catch (e: Exception) {
                sendNovaCodeLog(HeartBeatService::class.java, "HeartBeatService_error", e)
            }

        }

        fun stop(application: Application) {
            val intent = Intent(application, HeartBeatService::class.java)
            application.stopService(intent)
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        iBeatHeart?.startBeatHeartNotify(this)
        heartBeatStart()
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onStartCommand again and restarts the loop.
        return Service.START_STICKY
    }

    override fun onCreate() {
        super.onCreate()
        iBeatHeart?.startBeatHeartNotify(this)
    }

    override fun onDestroy() {
        heartBeatStop()
        stopForeground(true)
        super.onDestroy()
    }


    /**
     * 开始心跳
     */
    fun heartBeatStart() {
        handler.sendEmptyMessage(MESSAGE_HEARTBEAT)
        isRunning = true
    }

    /***
     * 暂停心跳
     */
    fun heartBeatStop() {

        handler.removeMessages(MESSAGE_HEARTBEAT)
        isRunning = false
    }


    /**
     * Counts consecutive failed requests; any finished request resets it to zero.
     */
    var heartBeatFailTime = 0

    fun heartBeatOnce() {
        val request = BasicMApiRequest.mapiGet("http://mapi.example/mapi/queue/queueorderheartbeat.oqw", CacheType.DISABLED, OQWHeartbeatResponse.DECODER)
        mapiService().exec(request, object : ModelRequestHandler<OQWHeartbeatResponse>() {
            override fun onRequestFailed(req: MApiRequest<OQWHeartbeatResponse>?, error: SimpleMsg?) {
                heartBeatFailTime++
                if (heartBeatFailTime == 3) {
                    HeartBeatService.networkStatus = HeartBeatService.NETWORK_UNAVAILABLE
                    EventBus.getDefault().post("network_status_change")
                }
            }

            override fun onRequestFinish(req: MApiRequest<OQWHeartbeatResponse>?, result: OQWHeartbeatResponse?) {
                if (result != null && result.statusCode == 2000) {
                    // Zero values are ignored so the current intervals stay, and only a statusCode
                    // of 2000 updates them.
                    if (result.heartBeatDetail.syncOrderTime != 0) {
                        ShopConfigManager.getInstance().infoDetail.syncOrderTime = result.heartBeatDetail.syncOrderTime
                    }
                    if (result.heartBeatDetail.heartBeatTime != 0) {
                        ShopConfigManager.getInstance().infoDetail.heartBeatTime = result.heartBeatDetail.heartBeatTime
                    }
                }
                // Runs for any finished request whatever its statusCode, so one response after
                // failures restores availability and announces the change.
                if (heartBeatFailTime != 0) {
                    heartBeatFailTime = 0
                    HeartBeatService.networkStatus = HeartBeatService.NETWORK_AVAILABLE
                    EventBus.getDefault().post("network_status_change")
                }
                if (result != null&&result.statusCode == 4001) {//商户没有权限
                    HoraiInitApp.getInstance().callLogout("")
                }
            }

        })
        iBeatHeart?.beatHeartOnce()
    }
}
