/*
 * Declares the contract for starting and ending a TV connection from a type and a
 * HoraiTVConnectionConfig. It also covers registering listeners that hear connection results and,
 * separately, disconnection results, with a matching register and unregister pair for each list.
 */
package com.dianping.horai.tvconnect.route

import com.dianping.horai.tvconnect.HoraiTVConnectionConfig
import com.dianping.horai.tvconnect.constant.HoraiTVConnectionType
import com.dianping.horai.tvconnect.listener.TVConnectionListener

interface ITVConnectionDispatch {

    fun connect(type: HoraiTVConnectionType, config: HoraiTVConnectionConfig)

    fun disConnect(type: HoraiTVConnectionType, config: HoraiTVConnectionConfig)

    /**
     * 监听表建联成功的方法
     */
    fun registerTVConnectionListener(listener: TVConnectionListener)

    fun unRegisterTVConnectionListener(listener: TVConnectionListener)

    /**
     * 监听表断联成功的方法
     */
    fun registerTVDisConnectionListener(listener: TVConnectionListener)

    fun unRegisterDisConnectionListener(listener: TVConnectionListener)
}
