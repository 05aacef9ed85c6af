/*
 * Keeps a single UUID string, loaded from the app's SharedPreferences at startup or otherwise
 * looked up on a background HandlerThread. getUUid returns the current value at once. If that
 * value is empty, getUUid also posts a GET_UUID message. The background handler then tries the
 * UUID library's local cache, then its full lookup, and saves any non-empty result under "uuid".
 * Listeners are registered without duplicates and called through notifyListeners.
 */
package com.dianping.horaibase

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import com.meituan.uuid.GetUUID

object UUidManager {
    var uuid:String = ""
    val handlerThread = HandlerThread("getuuid")
    val handler = Handler(Looper.getMainLooper())
    lateinit var uuidHandler: Handler
    val GET_UUID = 1
    var listenrs:MutableList<UuidChangeListener> = mutableListOf()
    /**
     * This starts the thread and creates uuidHandler first, because getUUid posts to that handler.
     */
    init {
        initHandlerThread()
        uuid = BaseApplication.instance()?.getSharedPreferences(BaseApplication.instance()?.packageName, Context.MODE_PRIVATE)?.getString("uuid", "").toString()
    }

    interface UuidChangeListener {
        fun onChange(uuid: String)
    }

    fun initHandlerThread() {
        handlerThread.start()
        uuidHandler = object : Handler(handlerThread.looper) {
            override fun handleMessage(msg: Message?) {
                if (msg?.what == GET_UUID) {
                    // The local-cache lookup is tried first; getUUID below runs only if uuid is
                    // still empty after it.
                    if (TextUtils.isEmpty(uuid)) {
                        var tempUUid =GetUUID.getInstance().loadUUIDFromLocalCacheInstant(BaseApplication.instance())
                        if(!TextUtils.isEmpty(tempUUid)){
                            uuid = tempUUid
                        }
                    }
                    if (TextUtils.isEmpty(uuid)) {
                        var tempUUid =GetUUID.getInstance().getUUID(BaseApplication.instance())
                        if(!TextUtils.isEmpty(tempUUid)){
                            uuid = tempUUid
                        }
                    }

                    if(!TextUtils.isEmpty(uuid)){
                        val context = BaseApplication.instance()
                        context?.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)?.edit()?.putString("uuid", uuid)?.apply()
                    }

                    handler.post { }
                }
            }
        }
    }

    /**
     * This does not wait for the lookup, so a call made while uuid is empty returns the empty
     * string; the value shows up on a later call once the background lookup has set it.
     */
    fun getUUid():String{
        if(TextUtils.isEmpty(uuid)){
            var msg = Message.obtain()
            msg.what = GET_UUID
            uuidHandler.sendMessage(msg)
        }

        return uuid
    }

    fun notifyListeners(uuid:String){
        for(listener in listenrs){
            listener.onChange(uuid)
        }
    }

    fun addUuidChangeListener(listner: UuidChangeListener){
        if(!listenrs.contains(listner)){
            listenrs.add(listner)
        }
    }

    fun removeUuidChangeListener(listner: UuidChangeListener){
        if(listenrs.contains(listner)){
            listenrs.remove(listner)
        }
    }
}
