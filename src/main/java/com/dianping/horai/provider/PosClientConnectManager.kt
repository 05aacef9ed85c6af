/*
 * Wraps the shared ClientConnectManager so this app can act as a LAN client of a host on port
 * 8349. init must run before messages arrive: it registers a listener that passes each incoming
 * code and data to PosDeviceReceiveManager, first sending code 4001 to the host while the local
 * table list is still empty. Queue actions are serialised with myGson and sent under fixed codes,
 * and every one of them goes through send.
 */
package com.dianping.horai.provider

import com.dianping.horai.base.dataservice.TableDataService
import com.dianping.horai.base.manager.SingleBackService
import com.dianping.horai.base.manager.UUidManager
import com.dianping.horai.base.model.QueueInfo
import com.dianping.horai.base.utils.app
import com.dianping.horai.base.utils.myGson
import com.dianping.horai.localconnect.ClientConnectManager
import com.dianping.horai.localconnect.core.OnMessageListener

class PosClientConnectManager private constructor() {
    companion object{
         /**
          * Created lazily under a lock on first access, so all callers share one instance.
          */
         val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED){
            PosClientConnectManager()
        }
    }

    fun init(){
        ClientConnectManager.getInstance().init(app(), UUidManager.getUUid())
        ClientConnectManager.getInstance().registerMessageListener(PosClientConnectManager::class.java.simpleName, OnMessageListener { uuid, code, data ->
            var service = TableDataService.getInstance()
            if (service.tableList.size == 0){
                send(4001,"")
            }
            PosDeviceReceiveManager.instance.handlerMsg(code,data)
        })
    }

    fun connect(ip:String){
        ClientConnectManager.getInstance().connect(ip,8349)
    }

    fun release(){
        ClientConnectManager.getInstance().disconnect()
    }

    fun sendCancelAction(data:QueueInfo) {
        val json = myGson().toJson(data)
        send(4013, json)
    }
    /**
     * 客户端向主机发送排队
     */
    fun sendQueue(data: QueueInfo) {
        val json = myGson().toJson(data)
        send(4011, json)
    }

    fun sendCallAction(data: QueueInfo) {
        val json = myGson().toJson(data)
        send(4012, json)
    }


    fun disconnect(){
        ClientConnectManager.getInstance().disconnect()
    }

    fun createNewQueue(data: QueueInfo) {
        val json = myGson().toJson(data)
        send(2002, json)
    }

    /**
     * Work is posted to SingleBackService instead of sending on the caller's thread; content may
     * be an empty string, as for 4001.
     */
    private fun send(code: Int, content: String) {
        SingleBackService.getInstance().handleEvent(Runnable {
            ClientConnectManager.getInstance().send(code, content)
        })
    }

    /**
     * The listener is stored by PosDeviceReceiveManager, which delivers the queue callbacks; null
     * is accepted.
     */
    fun setQueueListener(onQueueChange: OnQueueChange?) {
        PosDeviceReceiveManager.instance.setQueueListener(onQueueChange)
    }

    interface OnQueueChange {
        fun onChange()
        fun onInit()
        fun onLogout()
    }
}
