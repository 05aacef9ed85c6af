/*
 * Sets up the tablet queue screen and differs from QueueActivity only in its page name and action
 * bar layout. Inside the handleCoreEvent block, it registers a callback on the BroadCastServer
 * singleton and then starts the server. The callback takes each incoming entry by IP and drops
 * null or empty IPs, IPs recorded as disconnected once, and TVs that are already connected. Any
 * other IP is added to TVConnectManager and, when allowed, gets sendShopInfoTo2TV. After the
 * server starts, the IP saved under "tv_ip" is tried the same way. onDestroy closes the server and
 * clears the disconnected-IP record.
 */
package com.dianping.horai.activity.tablet

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.dianping.horai.R
import com.dianping.horai.activity.BaseHoraiQueueActivity
import com.dianping.horai.activity.mobile.QueueActivity
import com.dianping.horai.base.manager.SingleBackService
import com.dianping.horai.base.utils.app
import com.dianping.horai.base.utils.isboolIp
import com.dianping.horai.base.utils.sendNovaCodeLog
import com.dianping.horai.base.utils.PreferencesUtils
import com.dianping.horai.base.utils.broadcast.BroadCastServer
import com.dianping.horai.old.tvconnect.TVConnectManager

class QueueHDActivity : BaseHoraiQueueActivity() {
    override fun pageName() = "horai_queue_hd"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SingleBackService.getInstance().handleCoreEvent {
            BroadCastServer.getInstance().setIReciv {
                if (it == null || TextUtils.isEmpty(it.ip)) {
                    return@setIReciv
                }
                if (TVConnectManager.getInstance().hasDisConnectedOnce(it.ip)) {
                    return@setIReciv
                } else {
                    val exist = TVConnectManager.getInstance().getTV(it.ip)
                    if (exist != null && exist.isConnected) {
                        return@setIReciv
                    }
                }
                // updateOrInsert returns the entry whether it is new or existing. Its isConnected
                // is tested again, because the else branch above only checked an entry that
                // already existed.
                val tvConnectInfo = TVConnectManager.getInstance().updateOrInsert(it.ip, 0)
                if (tvConnectInfo.isConnected) {
                    return@setIReciv
                }

                // Skipped while an attempt is marked as connecting, or when canAutoConnect refuses
                // this IP, so a repeated broadcast does not start a second send.
                if (!tvConnectInfo.isConnecting && BroadCastServer.getInstance().canAutoConnect(it.ip)) {
                    tvConnectInfo.sendShopInfoTo2TV()
                    Log.d("netty:socket", "准备自动连接TV")
                    sendNovaCodeLog(QueueActivity::class.java, "auto_connect", "auto_connect")
                }
            }
            BroadCastServer.getInstance().start()
            //连接缓存地址
            val tvip = PreferencesUtils.getString(app(), "tv_ip")
            // A blank saved IP, or one that fails isboolIp, skips the reconnect. With an existing
            // entry or a new one, sending happens only if it is neither connecting nor connected.
            if (!TextUtils.isEmpty(tvip) && isboolIp(tvip)) {
                var tVConnectInfo = TVConnectManager.getInstance().getTV(tvip)
                if (tVConnectInfo == null) {
                    tVConnectInfo = TVConnectManager.getInstance().updateOrInsert(tvip, 0)
                    if (!tVConnectInfo.isConnecting && !tVConnectInfo.isConnected)
                        tVConnectInfo.sendShopInfoTo2TV()
                } else {
                    if (!tVConnectInfo.isConnecting && !tVConnectInfo.isConnected)
                        tVConnectInfo.sendShopInfoTo2TV()
                }
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        BroadCastServer.getInstance().close()
        TVConnectManager.getInstance().removeAllDisConnectIP()
    }

    override fun layoutId() = R.layout.activity_queue_layout
    override fun actionbarLayoutId() = R.layout.actionbar_queue_hd
}
