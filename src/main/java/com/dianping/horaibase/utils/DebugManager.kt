/*
 * Applies the stored debug choices to the network and login libraries. restoreDebugEnv reads two
 * saved settings through context helpers. For the network setting it configures network mocking,
 * the debug tunnel, KNB_DEBUG and LX mocking, then it sets the EPassport beta flag from the login
 * setting.
 */
package com.dianping.horaibase.utils

import android.app.Activity
import android.content.Context
import com.dianping.horai.base.utils.disableLXMock
import com.dianping.horai.base.utils.getDebugEnv
import com.dianping.horai.base.utils.getEPassportEnv
import com.dianping.horai.fragment.shortToast
import com.dianping.nvnetwork.NVAppMockManager
import com.dianping.nvnetwork.NVGlobal
import com.meituan.epassport.EPassportSDK

object DebugManager {

    val DEBUG_ENV_ONLINE = 0
    val DEBUG_ENV_BETA = 1
    val DEBUG_ENV_MOCK = 2

    val DEBUG_EPASSPORT_ENV_ONLINE = 0
    val DEBUG_EPASSPORT_ENV_BETA = 1

    val TUNNEL_MOCK_IP = "10.66.70.32"
    val TUNNEL_MOCK_PORT = 8000

    var KNB_DEBUG = false

    fun restoreDebugEnv(context: Context) {
        val debugEnv = context.getDebugEnv()
        if (debugEnv == DEBUG_ENV_ONLINE) {
            NVAppMockManager.instance().mock(false)
            KNB_DEBUG = false
            disableLXMock()
        } else if (debugEnv == DEBUG_ENV_BETA) {
            NVAppMockManager.instance().mock(false, false)
            NVGlobal.debugTunnelAddress(TUNNEL_MOCK_IP, TUNNEL_MOCK_PORT)
            (context as? Activity)?.let { shortToast(it, "当前环境为Beta") }
            KNB_DEBUG = true
            disableLXMock()
        } else if (debugEnv == DEBUG_ENV_MOCK) {
            // Mock mode neither calls disableLXMock nor sets the tunnel, and a stored value
            // matching none of the three constants leaves all of these untouched.
            NVAppMockManager.instance().setMockUrl("https://appmock.example")
            NVAppMockManager.instance().mock(true)
            KNB_DEBUG = true
        }
        val ePassportEnv = context.getEPassportEnv()
        if (ePassportEnv == DEBUG_EPASSPORT_ENV_ONLINE) {
            EPassportSDK.getInstance().setBetaEnv(false)
        } else if (ePassportEnv == DEBUG_EPASSPORT_ENV_BETA) {
            EPassportSDK.getInstance().setBetaEnv(true)
        }
    }

}
