/*
 * Runs the queue screen in client mode: it marks the shop as a client login, asks the server for
 * the master machine's IP, then connects to that machine and builds the view once queue data
 * arrives. Lookup and connection failures, a disconnect and a logout on the master all end in a
 * dialog whose retry button reruns initQueueFragment. The progress dialog is shown before each
 * network step and dismissed in every callback. onDestroy releases the connection and unregisters
 * both listeners.
 */
package com.dianping.horai.fragment

import android.text.TextUtils
import android.util.Log
import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.dataservice.mapi.ModelRequestHandler
import com.dianping.horai.base.dataservice.TableDataService
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.mapimodel.OQWMultiLoginCfgReponse
import com.dianping.horai.base.utils.isboolIp
import com.dianping.horai.base.view.CommonDialog
import com.dianping.horai.common.getMultiLoginCfg
import com.dianping.horai.localconnect.ClientConnectManager
import com.dianping.horai.localconnect.core.OnConnectListener
import com.dianping.horai.localservice.QueueDataService
import com.dianping.horai.localservice.lan.LocalQueueDataProvider
import com.dianping.horai.provider.PosClientConnectManager
import com.dianping.model.SimpleMsg

class QueueMainClientFragment : QueueMainFragment(), OnConnectListener {

    /**
     * Shared by retry and logout; the isShowing check in both means at most one of their dialogs
     * is shown at a time, and a later message is dropped while one is up.
     */
    var mDialog: CommonDialog? = null

    /**
     * Also called again from the retry buttons, so the client flags, the connection-manager init
     * and the data clear all run again on each retry.
     */
    override fun initQueueFragment() {
        LocalQueueDataProvider.instance.isClient = true
        ShopConfigManager.getInstance().isClientLogin = true
        PosClientConnectManager.instance.init()
        QueueDataService.getInstance().clear()

        showProgressDialog("查找主机地址...")
        getMultiLoginCfg(object : ModelRequestHandler<OQWMultiLoginCfgReponse>() {
            override fun onRequestFinish(req: MApiRequest<OQWMultiLoginCfgReponse>?, result: OQWMultiLoginCfgReponse?) {
                // The request can finish after the fragment is detached, so the callback stops
                // before touching any dialogs.
                if (isFragmentAdded.not()) {
                    return
                }
                dismissProgressDialog()
                // Only status code 2000 with a non-empty IP that isboolIp accepts leads to
                // initClient; any other result shows a retry dialog instead.
                if (result != null && result.statusCode == 2000) {
                    val ip = result.masterIp
                    if (TextUtils.isEmpty(ip).not() && isboolIp(ip)!!) {
                        initClient(ip)
                    } else {
                        retry("主机IP错误，请重试或者重启主机")
                    }
                } else {
                    retry("连接服务端失败，请重试")
                }
            }

            override fun onRequestFailed(req: MApiRequest<OQWMultiLoginCfgReponse>?, error: SimpleMsg?) {
                if (isFragmentAdded.not()) {
                    return
                }
                dismissProgressDialog()
                retry("连接服务端失败，请重试")
            }

        })
        // TableDataService later calls onTableInit on this fragment, which builds the view.
        TableDataService.getInstance().registerListener(javaClass, this)
    }

    override fun onTableInit() {
        initView()
    }

    /**
     * Cancel undoes the client flags through clearClientLogin and finishes; confirm dismisses the
     * dialog and starts the whole lookup again.
     */
    private fun retry(msg: String) {
        val activity = activity
        if (activity != null) {
            if (mDialog != null && mDialog!!.isShowing()) {
                return
            }
            mDialog = CommonDialog(activity)
            mDialog?.setContent(msg)
            mDialog?.setCanceledOnTouchOutside(false)
            mDialog?.setCancelButton("取消", {
                clearClientLogin()
                mDialog?.dismiss()
                callFinish()
            })
            mDialog?.setConfirmButton("重试", {
                mDialog?.dismiss()
                initQueueFragment()
            })
            mDialog?.show()
        }
    }

    /**
     * Unlike retry, cancel here finishes without clearing the client flags.
     */
    private fun logout() {
        val activity = activity
        if (activity != null) {
            if (mDialog != null && mDialog!!.isShowing()) {
                return
            }
            mDialog = CommonDialog(activity)
            mDialog?.setContent("取号机已退出登录了，叫号机无法使用，请检查")
            mDialog?.setCanceledOnTouchOutside(false)
            mDialog?.setCancelButton("取消", {
                mDialog?.dismiss()
                callFinish()
            })
            mDialog?.setConfirmButton("重试", {
                mDialog?.dismiss()
                initQueueFragment()
            })
            mDialog?.show()
        }
    }

    override fun onConnect(uuid: String?) {
        dismissProgressDialog()
    }

    /**
     * A dropped link to the master is handled the same way as a failed lookup.
     */
    override fun onDisConnect(uuid: String?) {
        dismissProgressDialog()
        retry("已与主机断开，请重新连接")
    }

    override fun onConnectError(uuid: String?, msg: String?) {

    }

    /**
     * The fixed key "QueueMainClientFragment" is what registers this fragment with
     * ClientConnectManager; the queue listener's onInit builds the view and onLogout shows the
     * logout dialog.
     */
    fun initClient(serverIp: String) {
        showProgressDialog("连接主机中...")
        ClientConnectManager.getInstance().registerConnectListener("QueueMainClientFragment", this)
        PosClientConnectManager.instance.connect(serverIp)
        PosClientConnectManager.instance.setQueueListener(object : PosClientConnectManager.OnQueueChange {
            override fun onInit() {
                initView()
            }

            override fun onChange() {
                Log.d("QueueMainFragment", "connect onChange")
            }

            override fun onLogout() {
                logout()
            }
        })
    }

    /**
     * Reverses the two flags set at the start of initQueueFragment.
     */
    private fun clearClientLogin() {
        LocalQueueDataProvider.instance.isClient = false
        ShopConfigManager.getInstance().isClientLogin = false
    }

    override fun onDestroy() {
        super.onDestroy()
        mDialog?.dismiss()
        dismissProgressDialog()

        // Releasing the connection and removing both listeners keeps later callbacks from reaching
        // a destroyed fragment.
        PosClientConnectManager.instance.release()
        ClientConnectManager.getInstance().removeConnectListener(this)
        TableDataService.getInstance().unRegisterListener(javaClass)
    }
}
