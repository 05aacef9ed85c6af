/*
 * Shows a screen whose button logs a shop in through LoginPresenter, and acts as that presenter's
 * view so it can show its dialogs, toasts and page changes. The shop id comes from the intent
 * extra, falls back to getShopId, and if both give 0 the screen hands off to commonLogin and
 * closes. A button tap saves the token via SilentLoginManger and starts a login with open set to
 * false. If the presenter reports that the shop is already logged in elsewhere, showOnlineDialog
 * offers a forced retry of the same LoginInfo, or, in some cases, a switch to the queueclient
 * page.
 */
package com.dianping.horai.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.widget.Button
import com.dianping.horai.R
import com.dianping.horai.base.base.BaseHoraiActivity
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.model.LoginInfo
import com.dianping.horai.base.utils.getShopId
import com.dianping.horai.base.utils.screenConfig
import com.dianping.horai.base.utils.startActivity
import com.dianping.horai.base.view.CommonDialog
import com.dianping.horai.base.view.HoraiToastUtil
import com.dianping.horai.base.view.ThreeBtnDialog
import com.dianping.horai.login.SilentLoginManger
import com.dianping.horai.login.commonLogin
import com.dianping.horai.login.present.LoginContract
import com.dianping.horai.login.present.LoginPresenter

class OpenQueueActivity: BaseHoraiActivity(), LoginContract.View {


    /**
     * Assigned in onCreate before the click listener that uses it is installed, so taps never see
     * it uninitialised.
     */
    private lateinit var loginPresenter: LoginPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideActionBar()
        setContentView(R.layout.activity_open_queue_layout)
        // getIntExtra returns 0 when the extra is missing, so 0 is treated as "no shop id given".
        var shopId = intent.getIntExtra("shop_id",0)
        loginPresenter = LoginPresenter(this,false)
        if (shopId == 0){
            shopId = getShopId()
        }
        // Finishing and returning here means the button listener is never attached when no shop id
        // is known.
        if (shopId == 0){
            commonLogin(this, screenConfig.QueueSchema())
            finish()
            return
        }
        findViewById<Button>(R.id.openQueueBtn).setOnClickListener {
            showProgressDialog("")
            SilentLoginManger.saveTokenWithTemp()
            // The lambda captures the shopId resolved above, so later changes to stored config do
            // not affect this request.
            loginPresenter.startLogin(LoginInfo().apply {
                this.shopId = shopId
                this.open = false
                this.callbackUrl = screenConfig.guideSchema()
            })
        }
    }

    override fun pageName() = "open_queue"

    override fun showCommonDialog(content: String?) {
        val dialog = CommonDialog(this)
        dialog.setTitle("提示")
        // A null message falls back to a generic system-error text.
        dialog.setContent(content ?: "系统错误，请重试")
        dialog.setIgnoreButton("知道了"){ dialog.dismiss()}
        dialog.show()
    }

    override fun showOnlineDialog(loginInfo: LoginInfo) {
        // The two-button dialog is used if any one of these holds: online is true, changeDevice is
        // false, or isMultiLoginOpen is not 1. For example, online=false, changeDevice=true and
        // isMultiLoginOpen=1 skip this branch and reach the three-button dialog.
        if (loginInfo.online || !loginInfo.changeDevice ||
                ShopConfigManager.getInstance().configDetail.isMultiLoginOpen != 1){
            val dialog = CommonDialog("", resources.getString(R.string.collision_text), this)
            dialog.setCancelButton(resources.getString(R.string.collision_cancel)) { dialog.dismiss() }
            dialog.setConfirmButton(resources.getString(R.string.collision_continue)) {
                dialog.dismiss()
                showProgressDialog("登录中...")
                ShopConfigManager.getInstance().isClientLogin = false
                // The same LoginInfo is resubmitted with isForce set, so the retry keeps its
                // shopId, callbackUrl and open values.
                loginInfo.isForce = true
                loginPresenter.startLogin(loginInfo)
            }
            dialog.show()
            return
        }
        val dialog = ThreeBtnDialog("", resources.getString(R.string.collision_text),this)
        dialog.setCancelButton(resources.getString(R.string.collision_cancel)) {
            dialog.dismiss()
        }
        dialog.setConfirmButton(resources.getString(R.string.collision_continue)) {
            dialog.dismiss()
            showProgressDialog("登录中...")
            loginInfo.isForce = true
            loginPresenter.startLogin(loginInfo)
            // Unlike the two-button branch, isClientLogin is cleared here after startLogin is
            // called, not before.
            ShopConfigManager.getInstance().isClientLogin = false
        }
        dialog.setMidleeButtn("作为叫号机登录") {
            dialog.dismiss()
            // The client path does not log in: it records client mode and the shop id in
            // ShopConfigManager, opens "queueclient", then closes this screen.
            ShopConfigManager.getInstance().isClientLogin = true
            ShopConfigManager.getInstance().clientShopId = loginInfo.shopId
            this.startActivity("queueclient")
            finish()
        }
        dialog.show()
    }

    override fun showToast(content: String?) {
        // A null message falls back to a default login-failed text.
        HoraiToastUtil.showLong(this,content ?: "登录失败，请重试～")
    }

    override fun startActivity(scheme: String?, intent: Intent?) {
        // Hands off to the startActivity overload that takes the intent first and the scheme
        // second.
        this.startActivity(intent,scheme)
    }

    override fun getActivity(): FragmentActivity = this
}
