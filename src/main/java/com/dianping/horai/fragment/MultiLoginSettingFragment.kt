/*
 * Shows a switch for the shop's multi-device login setting and sends each change to the server.
 * The switch starts from the cached value in ShopConfigManager's configDetail. A tap first passes
 * the checkFreeLogin gate. Turning the switch on posts the change at once; turning it off asks for
 * confirmation first and then also disconnects every POS device. postStatus sends the switch's
 * current state. Only a reply with status 2000 updates the cache, reloads the multi-login config
 * and broadcasts HDSettingsRefreshEvent. Any other reply or a failure reverts the switch.
 */
package com.dianping.horai.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dianping.dataservice.mapi.BasicMApiRequest
import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.dataservice.mapi.ModelRequestHandler
import com.dianping.horai.base.base.HoraiBaseFragment
import com.dianping.horai.base.constants.HDSettingsRefreshEvent
import com.dianping.horai.base.manager.HoraiAccountManager
import com.dianping.horai.base.manager.HoraiServiceManager
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.mapimodel.OQWResponse
import com.dianping.horai.base.utils.IdleHandler
import com.dianping.horai.base.utils.isBigScreen
import com.dianping.horai.base.view.CommonDialog
import com.dianping.horai.base.view.HoraiToastUtil
import com.dianping.horai.common.R
import com.dianping.horai.common.updatemultilogincfg
import com.dianping.horai.provider.PosDeviceConnectManager
import com.dianping.model.SimpleMsg
import kotlinx.android.synthetic.main.fragment_multilogin_setting.*
import org.greenrobot.eventbus.EventBus

class MultiLoginSettingFragment : HoraiBaseFragment(){
    private fun initView(){
        // Only the value 1 shows the switch as on; any other value shows it off.
        switchButton.isOpened = ShopConfigManager.getInstance().configDetail.isMultiLoginOpen==1
        switchButton.setOnClickListener {
            // When checkFreeLogin returns true, the switch is forced off and nothing is posted.
            if (HoraiAccountManager.getInstance().checkFreeLogin(activity)){
                switchButton.isOpened = false
                return@setOnClickListener
            }
            // The listener takes isOpened as the state the tap produced, so false here means the
            // user is turning the feature off.
            if (!switchButton.isOpened){
                val dialog = CommonDialog(context!!)
                dialog.setTitle("提示")
                dialog.setContent("关闭后，将不支持多设备登录，是否继续关闭？")
                dialog.setConfirmButton("关闭") {
                    postStatus()
                    // Devices are disconnected right after the request is sent, without waiting
                    // for its reply.
                    shutDown()
                    dialog.dismiss() }
                dialog.setCancelButton("取消") {
                    // Cancelling flips the switch back, which undoes the tap; no request is sent.
                    switchButton.isOpened = !switchButton.isOpened
                    dialog.dismiss() }
                dialog.show()
            }else{
                postStatus()
            }
        }
        // Loads the multi-login config once the main thread is idle, and registers it through
        // addAutoAbortRequest.
        IdleHandler.handle { addAutoAbortRequest(updatemultilogincfg()) }
    }

    fun shutDown() {
        PosDeviceConnectManager.instance.disConnectAll()
    }

    override fun initActionBar() {
        if (isBigScreen()) addCenterActionBar("多设备登录") else addCustomActionbar("多设备登录")
    }

    override fun onBaseViewCreated(view: View, savedInstanceState: Bundle?) {
        initView()
    }

    override fun onBaseCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(context).inflate(R.layout.fragment_multilogin_setting,container,false)
    }

    /**
     * Sends operatetype 1300 with multiloginswitch set to "1" when the switch is on and "0"
     * otherwise. The local cache stays unchanged until the server accepts.
     */
    fun postStatus(){
        val mapiRequest = BasicMApiRequest.mapiPost("http://api.queue.example/mapi/queue/updateshopconfig.oqw", OQWResponse.DECODER,
                "operatetype", "1300",
                "multiloginswitch", if (switchButton.isOpened) "1" else "0"
        )
        HoraiServiceManager.mapiService()?.exec(mapiRequest, object : ModelRequestHandler<OQWResponse>() {
            override fun onRequestFinish(request: MApiRequest<OQWResponse>?, result: OQWResponse?) {
                // Replies that arrive after the fragment is detached are dropped, because the
                // handlers below need activity and switchButton.
                if (activity==null || !isAdded) return
                if (result != null && result.statusCode == 2000) {
                    // Mirrors the switch into the cache; for example, a switch that is on stores
                    // 1.
                    ShopConfigManager.getInstance().configDetail.isMultiLoginOpen = if (switchButton.isOpened) 1 else 0
                    addAutoAbortRequest(updatemultilogincfg())
                    EventBus.getDefault().post(HDSettingsRefreshEvent())
                } else {
                    // Shows the server's errorDescription when there is one, and a generic message
                    // otherwise.
                    HoraiToastUtil.showShort(activity!!, result?.errorDescription ?: "设置失败，请稍后重试")
                    // Reverts the tap so the switch matches the last accepted state again.
                    switchButton.isOpened = !switchButton.isOpened
                }
            }

            override fun onRequestFailed(request: MApiRequest<OQWResponse>?, result: SimpleMsg?) {
                if (activity==null || !isAdded) return
                HoraiToastUtil.showShort(activity!!, "设置失败，请稍后重试")
                switchButton.isOpened = !switchButton.isOpened
            }
        })
        // Registered so the request is tied to this fragment like the config reload.
        addAutoAbortRequest(mapiRequest)
    }

}
