/*
 * Shows a switch that decides whether receipts print a QR code, and seeds it from the shop
 * config's QR switch detail. A click updates the label and posts the new state to the server. On
 * success the stored shop config is updated and a settings refresh event is posted. On failure the
 * switch is flipped back. When the account manager's checkFreeLogin check returns true, the switch
 * is forced closed and nothing is sent.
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
import com.dianping.horai.base.utils.myGson
import com.dianping.horai.base.view.HoraiToastUtil
import com.dianping.horai.common.R
import com.dianping.model.SimpleMsg
import com.dianping.znct.holy.printer.core.utils.CLog

import kotlinx.android.synthetic.main.fragment_qrcode_switch.*

import org.greenrobot.eventbus.EventBus

class QrcodeSwitchFragment : HoraiBaseFragment() {
    override fun initActionBar() {
        addActionBar("小票上打印二维码")
    }

    override fun onBaseCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = LayoutInflater.from(context).inflate(R.layout.fragment_qrcode_switch, container, false)

    override fun onBaseViewCreated(view: View, savedInstanceState: Bundle?) {
        initView()
    }

    private fun initView(){
        val qrCodeSwitchDetail = ShopConfigManager.getInstance().qrCodeSwitchDetail
        // The switch shows open only when isSwitchOpen equals 1; any other stored value shows it
        // closed.
        switchButton.isOpened = qrCodeSwitchDetail.isSwitchOpen == 1
        switchButton.setOnClickListener {
            val mgr = HoraiAccountManager.getInstance()
            // Later steps treat isOpened as the requested value and undo a failure by flipping it,
            // so the state read here is taken as the user's choice.
            if (mgr.checkFreeLogin(activity)) {
                switchButton.isOpened = false
                return@setOnClickListener
            }
            updateInfo()
            postStatus()
        }
        // Sets the label once at startup so it matches the stored state before any click.
        updateInfo()

    }

    private fun updateInfo() {
        if (switchButton.isOpened) {
            textInfo.setText("打印小票时打印二维码")
        } else {
            textInfo.setText("打印小票时不打印二维码")
        }
    }

    /**
     * Sends qrcodeswitch as "1" or "0" from the switch's current state; after exec the request is
     * also handed to addAutoAbortRequest.
     */
    private fun postStatus() {
        val req = BasicMApiRequest
            .mapiPost(
                "http://mapi.queue.example/mapi/queue/updateshopconfig.oqw", OQWResponse.DECODER,
                "operatetype", "1070",
                "qrcodeswitch", (if (switchButton.isOpened) 1 else 0).toString()
            )

        HoraiServiceManager.mapiService()?.exec(req, object : ModelRequestHandler<OQWResponse>() {
            override fun onRequestFinish(
                req: MApiRequest<OQWResponse>?,
                result: OQWResponse?
            ) {
                // The callback can arrive after the fragment has left its activity, and touching
                // the views or showing a toast then would fail.
                if (activity == null || !isAdded) {
                    return
                }
                // Only statusCode 2000 counts as success; a null result or any other code shows
                // the server's errorDescription (or a fallback message) and reverts the switch and
                // label.
                if (result == null || result.statusCode != 2000) {
                    HoraiToastUtil.showShort(activity, result?.errorDescription ?: "设置失败，请稍后重试")
                    switchButton.isOpened = !switchButton.isOpened
                    updateInfo()
                } else {
                    // Reads the stored detail and changes only isSwitchOpen before writing it
                    // back, so its other fields keep their values.
                    val switchDetail =  ShopConfigManager.getInstance().qrCodeSwitchDetail
                    switchDetail.isSwitchOpen =
                        if (switchButton.isOpened) 1 else 0

                    ShopConfigManager.getInstance().qrCodeSwitchDetail = switchDetail
                    CLog.i(
                        "saveQrCodeSwitchDetail",
                        "QrcodeSwitchFragment postStatus : " + myGson().toJson(
                            switchDetail
                        )
                    )
                    // Lets other screens that listen for settings changes reload after the new
                    // value is saved.
                    EventBus.getDefault().post(HDSettingsRefreshEvent())
                }
            }

            // A transport failure reverts the switch the same way a rejected response does.
            override fun onRequestFailed(req: MApiRequest<OQWResponse>?, error: SimpleMsg?) {
                if (activity == null || !isAdded) {
                    return
                }

                HoraiToastUtil.showShort(activity, "设置失败，请稍后重试")
                switchButton.isOpened = !switchButton.isOpened
            }

        })

        addAutoAbortRequest(req)
    }

}
