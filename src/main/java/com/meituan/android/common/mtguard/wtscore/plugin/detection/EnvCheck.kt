package com.meituan.android.common.mtguard.wtscore.plugin.detection

import com.meituan.android.common.mtguard.MTGuard
import com.meituan.android.common.mtguard.NBridge

object EnvCheck {
    // using this to check whether the runtime environment is proper or not
    @JvmStatic
    fun checkEnv(which: Env): Int {
        val data_in: Array<Any> = if (which.value == Env.VIRTUAL_APP.value) {
            arrayOf(which.value, MTGuard.getApplicationContext())
        } else {
            arrayOf(which.value)
        }

        val result = NBridge.main(301, data_in)
        return if (result != null) result[0] as Int else 0
    }

    // return the env info string
    @JvmStatic
    fun getEnvInfo(which: Env): String {
        val data_in = arrayOf<Any>(which.value)

        val result = NBridge.main(3011, data_in)
        return if (result != null) result[0] as String else ""
    }
}
