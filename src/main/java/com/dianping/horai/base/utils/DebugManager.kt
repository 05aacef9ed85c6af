/*
 * Applies the debug environments saved in shared preferences to the network mock manager, LX
 * statistics and the EPassport SDK. restoreDebugEnv reads both settings through the Context
 * extensions in DebugManagerKt and updates the shared KNB_DEBUG flag. It should run after those
 * preferences are written.
 */
package com.dianping.horai.base.utils

import android.app.Activity
import android.content.Context
import com.dianping.nvnetwork.NVAppMockManager
import com.dianping.nvnetwork.NVGlobal
import com.meituan.epassport.EPassportSDK

object DebugManager {

    val DEBUG_ENV_ONLINE = 0
    val DEBUG_ENV_BETA = 1
    val DEBUG_ENV_MOCK = 2

    val DEBUG_EPASSPORT_ENV_ONLINE = 0
    val DEBUG_EPASSPORT_ENV_BETA = 1

    val TUNNEL_MOCK_IP: String = "10.66.70.32"
    val TUNNEL_MOCK_PORT: Int = 8000


     /**
      * Set to true when restoreDebugEnv applies the beta or mock environment, and back to false
      * for online.
      */
     var KNB_DEBUG: Boolean = false


    fun restoreDebugEnv(context: Context) {
        //DataService环境控制
        val debugEnv = context.getDebugEnv()
        // A stored value matching none of the three constants changes nothing here.
        if (debugEnv == DEBUG_ENV_ONLINE) {
            NVAppMockManager.instance().mock(false)
            KNB_DEBUG = false
            disableLXMock()
        } else if (debugEnv == DEBUG_ENV_BETA) {
            NVAppMockManager.instance().mock(false, false)
            NVGlobal.debugTunnelAddress(TUNNEL_MOCK_IP, TUNNEL_MOCK_PORT)
            if (context is Activity) {
                context.shortToast("当前环境为Beta")
            }
            disableLXMock()
            KNB_DEBUG = true
        } else if (debugEnv == DEBUG_ENV_MOCK) {
            NVAppMockManager.instance().setMockUrl("https://devproxy.example")
            NVAppMockManager.instance().mock(true)
            KNB_DEBUG = true
        }

        //EPassport环境控制
        val ePassportEnv = context.getEPassportEnv()
        if (ePassportEnv == DEBUG_EPASSPORT_ENV_ONLINE) {
            EPassportSDK.getInstance().setBetaEnv(false)
        } else if (ePassportEnv == DEBUG_EPASSPORT_ENV_BETA) {
            EPassportSDK.getInstance().setBetaEnv(true)
        }

    }
}
