/*
 * Asks the native bridge, under request code 401 with a selector of 1 and the application context,
 * for device data, returning the first result as bytes or null when the bridge returns nothing.
 */
package com.meituan.android.common.mtguard.wtscore.plugin.collection

import com.meituan.android.common.mtguard.MTGuard
import com.meituan.android.common.mtguard.NBridge

object Additonal {
    @JvmStatic
    fun deviceInfo(): ByteArray? {
        var data_in: Array<Any> =
            arrayOf(1, MTGuard.getApplicationContext())
        val result = NBridge.main(401, data_in)
        if (result != null) {
            return result[0] as ByteArray
        }
        return null
    }
}
