/*
 * Drives a repeating sync heartbeat on the main looper and spreads it across named listeners. A
 * handler message reschedules itself every peatTime seconds. Each tick starts an Rx interval that
 * calls beatSyncOnce on one listener per second, records lastSyncSuccTime and posts an
 * UpdateQueueEvent. checkSyncTime compares that time with a 60-second limit and restarts the loop
 * when it is stale. Listeners are held weakly by name, and onStart and onDestroy forward lifecycle
 * calls to them.
 */
package com.dianping.horai.base.manager.sync

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.dianping.horai.base.constants.UpdateQueueEvent
import com.dianping.horai.base.manager.AppLifeManager
import com.dianping.horai.base.manager.IManagerLife
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.utils.changeLogState
import com.dianping.horai.base.utils.currentTimeMillis
import com.dianping.horai.base.utils.getShopId
import com.dianping.horai.base.utils.logNetWorkAndTvError
import com.dianping.horai.base.utils.sendNovaCodeLog
import org.greenrobot.eventbus.EventBus
import rx.Observable
import rx.Subscription
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

class SyncLooperManager : IManagerLife {
    private var beatSubscription: Subscription? = null
    private val MESSAGE_SYNC = 0x121
    var startSyncTime = 0L
    var lastSyncSuccTime = 0L
    var logFailTime = 0

    var logFail = false
    /**
     * Heartbeat period in seconds; a value of 1 or less is reset to 30 before the next tick is
     * scheduled.
     */
    var peatTime: Int = 30
    private var listenerMap: java.util.HashMap<String, WeakReference<OnSyncListener>> =
            HashMap<String, WeakReference<OnSyncListener>>()

    val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            if (msg?.what == MESSAGE_SYNC) {
                notifyBeatOnce()
                // Drops any pending tick so only one delayed message is queued after this one.
                removeMessages(MESSAGE_SYNC)
                if (peatTime <= 1) {
                    peatTime = 30
                }
                // For example, peatTime=30 schedules the next tick 30000 ms later.
                sendEmptyMessageDelayed(MESSAGE_SYNC, 1000L * peatTime)
                EventBus.getDefault().post(UpdateQueueEvent(true, "SyncLooperManager"))

            }
        }
    }

    override fun onStart() {
        notifyStart()
        startSync()

    }

    private fun startSync() {
        // Clearing first keeps a restart from running two tick chains side by side.
        handler.removeMessages(MESSAGE_SYNC)
        handler.sendEmptyMessage(MESSAGE_SYNC)
        startSyncTime = currentTimeMillis()
    }


    fun checkSyncTime() {
        if (ShopConfigManager.getInstance().isClientLogin()) {
            return
        }

        try {
            ///没有shopId不监控
            if (getShopId() != 0) {
                var time = 0L
                // Measures from the last beat round, or from loop start if none has run yet. For
                // example, a last beat at 10000 and now 75000 give 65000, which is over the 60000
                // limit.
                if (lastSyncSuccTime != 0L) {
                    time = currentTimeMillis() - lastSyncSuccTime
                } else {
                    time = currentTimeMillis() - startSyncTime
                }
                if (time > 60 * 1000) {
                    logNetWorkAndTvError("1")
                    logFail = true
                    // The restart sends a tick at once, which begins a new beat round.
                    startSync()
                    sendNovaCodeLog(
                            this.javaClass,
                            "checkSyncTime_fail",
                            "syncFail lastTime = $lastSyncSuccTime timeGap=$time startTime=$startSyncTime logFailTime=$logFailTime"
                    )
                }
            }
        } catch (e: Exception) {
        }
    }

    override fun onDestroy() {
        notifyDestroy()
        handler?.removeMessages(MESSAGE_SYNC)
    }

    fun addSyncListener(name: String, listener: OnSyncListener) {
        // Replacing an existing name keeps one weak reference per listener name.
        if (listenerMap.containsKey(name)) {
            listenerMap.remove(name)
        }
        listenerMap.put(name, WeakReference(listener))
    }


    fun removeSyncListener(name: String) {
        if (listenerMap.containsKey(name)) {
            listenerMap.remove(name)
        }
    }

    fun notifyStart() {
        listenerMap.forEach {
            // Listeners whose references were cleared are skipped, but their entries stay in the
            // map.
            it.value.get()?.onStart()
        }
    }

    fun notifyDestroy() {
        listenerMap.forEach {
            it.value.get()?.onDestroy()
        }
        beatSubscription?.unsubscribe()
    }

    //这里进行轮询，每秒通知一个监听，做打散
    fun notifyBeatOnce() {
        try {
            if (listenerMap.isEmpty()) {
                return
            }
            // take(size) emits indices 0 to size-1, one second apart, so three listeners are each
            // called once over three seconds. Only the latest subscription is kept, and
            // notifyDestroy unsubscribes it.
            beatSubscription = Observable.interval(1, TimeUnit.SECONDS).take(listenerMap.size).subscribe({
                listenerMap.toList()[it.toInt()].second.get()?.beatSyncOnce()
            }, {
                sendNovaCodeLog(this.javaClass, "notifyBeatOnce", it)

            })
            // Set when the round is scheduled, not when the listeners finish; checkSyncTime reads
            // it.
            lastSyncSuccTime = currentTimeMillis()
            changeLogState()
        } catch (t: Throwable) {
            try {
                //记录定时器同步log
                sendNovaCodeLog(this.javaClass, "notifyBeatOnce catch", t)
            } catch (t: Throwable) {
            }
        }
    }

    companion object {
        val instance: SyncLooperManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            SyncLooperManager()
        }
    }

    init {
        AppLifeManager.instance.register(this)
    }


}
