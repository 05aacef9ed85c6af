/*
 * A settings screen for whether customers can see the waiting duration. initView sets the switch
 * from the cached shop config and handles clicks. postStatus sends the switch's current state to
 * the server. Only on a success status does it update and resave the cached config and post a
 * settings refresh event. The click handler reads isOpened as the value the user just chose, so
 * postStatus always sends the new state.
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
import com.dianping.horai.base.view.CommonDialog
import com.dianping.horai.base.view.HoraiToastUtil
import com.dianping.horai.common.R
import com.dianping.model.SimpleMsg
import kotlinx.android.synthetic.main.fragment_wait_time.*
import org.greenrobot.eventbus.EventBus

class WaitTimeFragment : HoraiBaseFragment() {

    override fun onBaseCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Passing false for attachToRoot leaves attaching the view to the fragment framework,
        // while container still supplies layout params.
        return LayoutInflater.from(context).inflate(R.layout.fragment_wait_time, container, false)
    }

    override fun onBaseViewCreated(view: View, savedInstanceState: Bundle?) {

        initView()

    }

    override fun initActionBar() {
        addActionBar("展示需要等位时长")
    }

    private fun initView() {
        val config = ShopConfigManager.getInstance()
        // Only a stored value of 1 counts as open; any other value, such as 0 or 2, starts the
        // switch off.
        val open = config.configDetail.displayWaitingTimeDetail.displayWaitingTime == 1
        switchButton.isOpened = open
        switchButton.setOnClickListener {
            // When checkFreeLogin returns true, the switch is forced off and no request is sent.
            if (HoraiAccountManager.getInstance().checkFreeLogin(activity)) {
                switchButton.isOpened = false
                return@setOnClickListener
            }
            if (!switchButton.isOpened) {
                // Turning the display off asks for confirmation first
                val dialog = CommonDialog(context!!)
                dialog.setTitle("提示")
                dialog.setContent("关闭后，顾客将无法查看等位时长，是否继续关闭？")
                dialog.setConfirmButton("确定") {
                    postStatus()
                    dialog.dismiss()
                }
                dialog.setCancelButton("取消") {
                    // Cancel flips the switch back on, so it again matches the cached config,
                    // which was never changed.
                    switchButton.isOpened = !switchButton.isOpened
                    dialog.dismiss()
                }
                dialog.show()
            } else {
                postStatus()
            }
        }
    }


    fun postStatus() {
        // The request parameters are flat name/value pairs spread as varargs: operatetype, then
        // displayWaitingTime as "1" when the switch is open or "0" when it is closed.
        val params = ArrayList<String>()
        params.add("operatetype")
        params.add("1030")
        params.add("displayWaitingTime")
        params.add(if (switchButton.isOpened) "1" else "0")
        val mapiRequest = BasicMApiRequest.mapiPost("https://mapi.queue-service.example/mapi/queue/updateshopconfig.oqw", OQWResponse.DECODER, *params.toTypedArray())
        val service = HoraiServiceManager.mapiService()
        service?.exec(mapiRequest, object : ModelRequestHandler<OQWResponse>() {
            override fun onRequestFinish(request: MApiRequest<OQWResponse>?, result: OQWResponse?) {
                // The response can arrive after the fragment is detached; this guard skips all
                // view and toast work in that case.
                if (activity != null && isAdded) {
                    // Only statusCode 2000 counts as success. The cache takes the switch state at
                    // response time, is resaved so it persists, and the event lets other screens
                    // reload their settings.
                    if (result != null && result.statusCode == 2000) {
                        val config = ShopConfigManager.getInstance()
                        config.configDetail.displayWaitingTimeDetail.displayWaitingTime = if (switchButton.isOpened) 1 else 0
                        ShopConfigManager.getInstance().resaveShopConfig()
                        EventBus.getDefault().post(HDSettingsRefreshEvent());
                    } else {
                        // A null result or a missing errorDescription falls back to the generic
                        // failure message.
                        HoraiToastUtil.showShort(activity, result?.errorDescription ?: "设置失败，请稍后重试")
                    }

                }
            }

            override fun onRequestFailed(request: MApiRequest<OQWResponse>?, error: SimpleMsg?) {
                if (activity != null && isAdded) {
                    HoraiToastUtil.showShort(activity, "设置失败，请稍后重试")
                    // Revert the switch since the change was not saved
                    switchButton.isOpened = !switchButton.isOpened
                }
            }
        })
        addAutoAbortRequest(mapiRequest)
    }
}
