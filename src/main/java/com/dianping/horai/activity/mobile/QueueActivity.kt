/*
 * Sets up the phone queue screen so it can find and auto-connect to TVs on the local network. All
 * setup runs inside the block given to SingleBackService.handleCoreEvent. A receive callback is
 * registered on the BroadCastServer singleton before start is called, and then the IP saved under
 * the "tv_ip" preference is tried. Both paths share per-IP connection entries held by the
 * TVConnectManager singleton. onDestroy closes the server and clears the record of disconnected
 * IPs, so a later screen starts without that record.
 */
package com.dianping.horai.activity.mobile

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.dianping.horai.R
import com.dianping.horai.activity.BaseHoraiQueueActivity
import com.dianping.horai.base.manager.SingleBackService
import com.dianping.horai.base.utils.app
import com.dianping.horai.base.utils.isboolIp
import com.dianping.horai.base.utils.sendNovaCodeLog
import com.dianping.horai.base.utils.PreferencesUtils
import com.dianping.horai.base.utils.broadcast.BroadCastServer
import com.dianping.horai.old.tvconnect.TVConnectManager

class QueueActivity : BaseHoraiQueueActivity() {
    override fun pageName() = "horai_queue"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SingleBackService.getInstance().handleCoreEvent {
            BroadCastServer.getInstance().setIReciv {
                if (it == null || TextUtils.isEmpty(it.ip)) {
                    return@setIReciv
                }
                // An IP recorded as disconnected once is not retried from broadcasts until
                // onDestroy clears the record.
                if (TVConnectManager.getInstance().hasDisConnectedOnce(it.ip)) {
                    return@setIReciv
                } else {
                    val exist = TVConnectManager.getInstance().getTV(it.ip)
                    if (exist != null && exist.isConnected) {
                        return@setIReciv
                    }
                }
                // The entry is fetched or created here, and isConnected is checked again on the
                // returned object, because the check above only covered an entry that already
                // existed.
                val tvConnectInfo = TVConnectManager.getInstance().updateOrInsert(it.ip, 0)
                if (tvConnectInfo.isConnected) {
                    return@setIReciv
                }
                // sendShopInfoTo2TV runs only when no attempt is marked as connecting and
                // canAutoConnect allows this IP.
                if (!tvConnectInfo.isConnecting && BroadCastServer.getInstance().canAutoConnect(it.ip)) {
                    tvConnectInfo.sendShopInfoTo2TV()
                    Log.d("netty:socket", "准备自动连接TV")
                    sendNovaCodeLog(QueueActivity::class.java, "auto_connect", "auto_connect")
                }
            }
            BroadCastServer.getInstance().start()
            //连接缓存地址
            val tvip = PreferencesUtils.getString(app(), "tv_ip")
            // The saved IP must be non-empty and pass isboolIp. Both branches send only when the
            // entry is neither connecting nor connected.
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
    override fun actionbarLayoutId() = R.layout.actionbar_queue_layout
}
