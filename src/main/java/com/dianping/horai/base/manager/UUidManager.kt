/*
 * Keeps the device uuid, loading it from SharedPreferences on first access and, when none is
 * stored, fetching it on a background HandlerThread. getUUid returns the current value at once,
 * possibly empty, and queues a fetch; the result is saved and pushed to registered listeners on
 * the main thread.
 */
package com.dianping.horai.base.manager

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import com.dianping.horai.base.utils.app
import com.meituan.uuid.GetUUID
import com.meituan.uuid.UUIDListener

/**
 * 获取uuid，负责uuid的存储和更改通知
 */
object UUidManager {
    const val GET_UUID = 1
    var listenrs = mutableListOf<UuidChangeListener>()
    lateinit var handlerThread: HandlerThread
    lateinit var handler: Handler
    lateinit var uuidHandler: Handler
    var uuid: String = ""

    init {
        val sp = app().getSharedPreferences(app().packageName, Context.MODE_PRIVATE)
        // The preferences file is named after the package, the same one saveToSp writes to.
        uuid = sp?.getString("uuid", "").toString()
        initHandlerThread()
    }


    private fun initHandlerThread() {
        if (!TextUtils.isEmpty(uuid)) {
            //已经存在不需要去获取uuid了
            notifyListeners(uuid)
            // With a stored uuid the handlers are never created; this works because uuid then only
            // changes to non-empty values, so getUUid never reaches uuidHandler.
            GetUUID.getInstance().registerUUIDListener(object : UUIDListener {
                override fun notify(context: Context?, newUuid: String?) {
                    //todo uuid发生变化怎么处理，目前直接覆盖之前的
                    if (!TextUtils.isEmpty(newUuid) && newUuid != uuid) {
                        uuid = newUuid!!
                        saveToSp()
                    }

                }

            })
            return
        }
        handlerThread = HandlerThread("getuuid")
        handler = Handler(Looper.getMainLooper())
        handlerThread.start()
        uuidHandler = object : Handler(handlerThread.getLooper()) {
            override fun handleMessage(msg: Message?) {
                if (msg?.what == GET_UUID) {
                    // Repeated getUUid calls queue several messages; this re-check makes later
                    // ones skip the SDK call once a uuid is known, though they still save and
                    // notify.
                    if (TextUtils.isEmpty(uuid)) {
                        var getUUIdString =
                            GetUUID.getInstance().getUUID(app().getApplicationContext())
                        if (!TextUtils.isEmpty(getUUIdString)) {
                            uuid = getUUIdString
                        }
                    }
                    saveToSp()
                    handler.post {
                        // The thread quits only after a non-empty uuid, so it stays alive for
                        // retries; listeners are notified even when the fetch gave nothing.
                        if (!TextUtils.isEmpty(uuid)) handlerThread.quit()
                        notifyListeners(uuid)
                    }

                }

            }

        }


    }

    fun getUUid(): String {
        if (TextUtils.isEmpty(uuid)) {
            //没有获取成功
            var msg = Message.obtain()
            msg.what = GET_UUID
            uuidHandler.sendMessage(msg)
        }
        return uuid
    }

    fun saveToSp() {
        if (TextUtils.isEmpty(uuid)) {
            return
        } else {
            val sp = app().getSharedPreferences(app().packageName, Context.MODE_PRIVATE)
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background.
            sp?.edit()?.putString("uuid", uuid)?.apply()
        }
    }

    fun notifyListeners(uuid: String) {
        listenrs.forEach { listner ->
            listner.onChange(uuid)
        }
    }

    /**
     * 注册uuid发生变化监听
     */
    fun addUuidChangeListener(listner: UuidChangeListener) {
        // Duplicate registrations are ignored, so each listener is notified once per change.
        if (!listenrs.contains(listner)) {
            listenrs.add(listner)
        }
    }

    /**
     * 取消注册uuid发生变化监听
     */
    fun removeUuidChangeListener(listner: UuidChangeListener) {
        if (listenrs.contains(listner)) {
            listenrs.remove(listner)
        }
    }

    interface UuidChangeListener {
        fun onChange(uuid: String)
    }

}
