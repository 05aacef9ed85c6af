/*
 * Wraps a single HoraiConnector and turns each of its per-request results into two layers of
 * callbacks. The listener carried in the request's HoraiTVConnectionConfig, if any, is called
 * first, then the long-lived listeners kept in two lists. Connect results reach only the
 * connection list and disconnect results only the disconnection list. Both lists use the same
 * TVConnectionListener callbacks, so a listener learns which operation finished only from the list
 * it was registered in.
 */
package com.dianping.horai.tvconnect.route

import com.dianping.horai.tvconnect.HoraiTVConnectionConfig
import com.dianping.horai.tvconnect.connector.HoraiConnector
import com.dianping.horai.tvconnect.constant.HoraiTVConnectionType
import com.dianping.horai.tvconnect.listener.HoraiTVConnectResultListener
import com.dianping.horai.tvconnect.listener.TVConnectionListener
import com.dianping.horai.tvconnect.network.data.HoraiTVConnectionData

/**
 * Routes connect and disconnect requests to one HoraiConnector and passes connect results on to
 * every registered connection listener, and disconnect results to every registered disconnection
 * listener.
 */
class HoraiTVConnectionDispatcher : ITVConnectionDispatch {

    /**
     * Created with the dispatcher and shared by every connect and disconnect call.
     */
    private val connector : HoraiConnector = HoraiConnector()
    /**
     * ArrayList keeps duplicates. Registering the same listener twice makes it fire twice per
     * result, and one unregister call removes only the first copy.
     */
    private val connectionListeners : ArrayList<TVConnectionListener> = ArrayList()
    /**
     * Its entries are notified through onConnectSuccess and onConnectFailed, the same methods the
     * connection list uses.
     */
    private val disConnectionListeners : ArrayList<TVConnectionListener> = ArrayList()

    override fun connect(type: HoraiTVConnectionType, config: HoraiTVConnectionConfig) {

        connector.connect(type, config, object: HoraiTVConnectResultListener{
            override fun onSuccess(deviceData: HoraiTVConnectionData?) {

                // 调用指定设备的建联回调
                config.listener?.onSuccess(deviceData)

                // 调用监听建联的回调
                connectionListeners.forEach {
                    // deviceData may be null; it is forwarded exactly as the connector delivered
                    // it.
                    it.onConnectSuccess(deviceData)
                }
            }

            override fun onFailed(failMsg: String?) {

                // 调用指定设备的建联回调
                config.listener?.onFailed(failMsg)

                // 调用监听建联的回调
                connectionListeners.forEach {
                    // failMsg is not forwarded here; only config.listener receives the failure
                    // text.
                    it.onConnectFailed()
                }

            }
        })
    }

    override fun disConnect(type: HoraiTVConnectionType, config: HoraiTVConnectionConfig) {

        // config.listener is told first, then the registered disconnection listeners.
        connector.disConnect(type, config, object : HoraiTVConnectResultListener{
            override fun onSuccess(deviceData: HoraiTVConnectionData?) {
                config.listener?.onSuccess(deviceData)
                disConnectionListeners.forEach { it.onConnectSuccess(deviceData) }
            }

            override fun onFailed(failMsg: String?) {
                config.listener?.onFailed(failMsg)
                disConnectionListeners.forEach { it.onConnectFailed() }
            }

        })
    }

    override fun registerTVConnectionListener(listener: TVConnectionListener) {
        connectionListeners.add(listener)
    }

    override fun unRegisterTVConnectionListener(listener: TVConnectionListener) {
        connectionListeners.remove(listener)
    }

    override fun registerTVDisConnectionListener(listener: TVConnectionListener) {
        disConnectionListeners.add(listener)
    }

    override fun unRegisterDisConnectionListener(listener: TVConnectionListener) {
        disConnectionListeners.remove(listener)
    }
}
