/*
 * Supplies this device's UUID and MAC address by delegating to UUidManager and to MacUtil with the
 * application context.
 */
package com.dianping.horai.tvconnect

import com.dianping.horai.base.initapplication.AppContext
import com.dianping.horai.base.manager.UUidManager
import com.dianping.horai.nextmodule.util.MacUtil

object TVConnectUtils {

    fun getUUId(): String {
        return UUidManager.getUUid()
    }


    fun getMacAddress(): String {
        return MacUtil.getMacAddress(AppContext.getApplication())
    }
}
