/*
 * Drives the login screen. A presenter constructed with needReset wipes stored account data first.
 * startLogin runs an Rx chain: it fetches the admin shop, does blocking setup on the io scheduler,
 * and builds an AccountInfo from the passport SDK's persisted user. It then logs in through
 * AppLifeManager on the main thread. The observer either routes to a guide or queue screen, or
 * turns HoraiLoginException codes into a dialog, a shop list screen or a toast. checkSilentAuth
 * gets an auth code for the device, runs a Yoda confirmation, saves a silent-login token and then
 * reenters startLogin.
 */
package com.dianping.horai.login.present

import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils

import com.dianping.horai.base.manager.AppLifeManager
import com.dianping.horai.base.manager.HoraiAccountManager
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.model.AccountInfo
import com.dianping.horai.base.model.HoraiLoginException
import com.dianping.horai.base.model.LoginInfo
import com.dianping.horai.base.utils.app
import com.dianping.horai.base.utils.broadcastInfoDao
import com.dianping.horai.base.utils.customVoiceInfoDao
import com.dianping.horai.base.utils.screenConfig
import com.dianping.horai.base.utils.sendNovaCodeLog
import com.dianping.horai.base.utils.updateStatisticsEnv
import com.dianping.horai.base.utils.sLogNormal
import com.dianping.horai.base.utils.sLogSmell
import com.dianping.horai.login.LoginActivity
import com.dianping.horai.login.SilentLoginManger
import com.dianping.horai.login.checkLogined
import com.dianping.horai.login.getAdminShopList
import com.dianping.horai.login.getLogin
import com.dianping.horai.login.getShopOnline
import com.dianping.horai.utils.getSilentAuthCode
import com.dianping.horai.utils.getSilentLoginAuth
import com.dianping.horai.login.getThirdShopInfo
import com.dianping.horai.login.openShopQueue
import com.meituan.android.yoda.YodaConfirm
import com.meituan.android.yoda.YodaResponseListener
import com.meituan.epassport.EPassportSDK
import com.meituan.epassport.utils.BizPersistUtil

import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * needReset defaults to true, so a plain construction clears the persisted user, silent token,
 * broadcast and custom voice records, while the client-login flag is cleared either way.
 */
class LoginPresenter(var view : LoginContract.View, needReset : Boolean = true) : LoginContract.Presenter {
    init {
        if (needReset) {
            resetAccountInfo()
        }
        // 重置客户端登录标记
        ShopConfigManager.getInstance().setClientLogin(false)
    }

    override fun startLogin(loginInfo : LoginInfo) {
        view.showProgressDialog("登录中...")
        // The first doOnNext runs on the io scheduler, so its calls may block; observeOn moves the
        // second doOnNext and the observer to the main thread, where every view call happens.
        getAdminShopList(loginInfo)
            .subscribeOn(Schedulers.io())
            .doOnNext { it ->
                getShopOnline(it)
                ShopConfigManager.getInstance().setShopId(it.shopId,"LoginPresenter doOnNext")
                updateStatisticsEnv()
                getLogin()
                // openShopQueue runs only when open is non-null, with that value.
                it.open?.let { it1 -> openShopQueue(it1) }
                // Must run before observeOn, because the main-thread step passes it.accountInfo to
                // AppLifeManager.login.
                applyAccountInfo(it)
                // Third-party shop info is fetched only for the RMS login type.
                if (HoraiAccountManager.getInstance().isRmsLogin) {
                    getThirdShopInfo(it)
                }
            }.observeOn(AndroidSchedulers.mainThread())
            .doOnNext { it ->
                AppLifeManager.getInstance().login(it.accountInfo)
                ShopConfigManager.getInstance().loadShopConfig()
                // Runs again after loadShopConfig, so the statistics environment reflects the
                // freshly loaded config.
                updateStatisticsEnv()
            }
            .subscribe(object : Observer<LoginInfo> {
                override fun onCompleted() {

                }

                override fun onError(e: Throwable) {
                    if (e is HoraiLoginException) {
                        val errorCode = e.errorCode
                        val message = e.message
                        sendNovaCodeLog(LoginActivity::class.java,"Login onError","errorCode:${errorCode}, message:${message}")
                        // Codes 1 to 3 open a specific UI: a message dialog, an online-conflict
                        // dialog carrying loginInfo, or the shop list screen with the shops array
                        // and callback URL as extras.
                        if (e.code == 1) {
                            view.showCommonDialog(e.message)
                        } else if (e.code == 2) {
                            view.showOnlineDialog(e.loginInfo)
                        } else if (e.code == 3) {
                            val params = Intent()
                            params.putExtra("shops", e.shopList!!.toTypedArray())
                            params.putExtra("callbackurl", e.loginInfo.callbackUrl)
                            view.startActivity(screenConfig.shopListSchema(), params)
                        } else {
                            sLogSmell("login",HoraiAccountManager.getInstance().loginType().toString(),e.message,e.localizedMessage)
                            view.showToast(e.message)
                        }
                        // The early return keeps the generic branch below from logging and
                        // toasting the same error a second time.
                        view.dismissProgressDialog()
                        return
                    }
                    sendNovaCodeLog(LoginActivity::class.java,"Login onError","message:${e.message}")
                    // e.message can be null here, so a fixed text stands in for the log message.
                    sLogSmell("login",HoraiAccountManager.getInstance().loginType().toString(),e.message?:"Login onError",e.localizedMessage)
                    view.dismissProgressDialog()
                    view.showToast(e.message)
                }

                override fun onNext(loginInfo: LoginInfo) {
                    sLogNormal("login",HoraiAccountManager.getInstance().loginType().toString())
                    loginInfo?.let { ShopConfigManager.getInstance().setShopId(it.shopId,"LoginPresenter onNext") }
                    view.dismissProgressDialog()
                    // In RxJava 1, subscribe wraps the observer so an exception thrown from onNext
                    // is delivered to onError, which shows this message as a toast; the progress
                    // dialog is already dismissed.
                    if (!checkLogined()) {
                        throw Throwable("登录失败，请重试~")
                    }
                    // Only an explicit false counts as not yet opened; null or true takes the
                    // queue branch.
                    if (loginInfo?.open == false) {
                        //尚未开店
                        val params = Intent()
                        params.putExtra("first_open", true)
                        params.putExtra("callbackurl", loginInfo.callbackUrl)
                        params.putExtra("is_sync_order",true)
                        view.startActivity(screenConfig.guideSchema(), params)
                    } else {
                        // 已开店
                        val params = Intent()
                        params.putExtra("first_open", false)
                        params.putExtra("is_sync_order",true)
                        var callbackUrl = loginInfo?.callbackUrl
                        // A null or empty callback URL falls back to the queue schema.
                        if (TextUtils.isEmpty(callbackUrl)) {
                            callbackUrl = screenConfig.QueueSchema()
                        }
                        view.startActivity(callbackUrl, params)
                    }
                }
            })
    }

    /**
     * Copies shop id and name from the login result, and token, type and credentials from the
     * passport SDK's persisted user, then attaches the result to loginInfo for the main-thread
     * step.
     */
    private fun applyAccountInfo(loginInfo: LoginInfo) {
        val accountInfo = AccountInfo()
        accountInfo.shopId = loginInfo.shopId
        accountInfo.shopName = loginInfo.shopName
        accountInfo.token = EPassportSDK.getInstance().getToken(app() as Context)
        accountInfo.type = BizPersistUtil.getUser(app() as Context).partType
        accountInfo.loginAccount = BizPersistUtil.getUser(app() as Context).login
        accountInfo.loginPwd = BizPersistUtil.getUser(app() as Context).password
        accountInfo.bizAccountId = BizPersistUtil.getUser(app() as Context).bizAcctId.toString()
        loginInfo.accountInfo = accountInfo
    }

    /**
     * 静默登录
     */
    override fun checkSilentAuth() {
        val sn = Build.SERIAL
        val model = Build.MODEL
        getSilentAuthCode(sn,model){
            // Anything else, including an empty string or "0", ends the attempt without any UI.
            if (it.isNotEmpty() && it != "0") {
                val yodaConfirm = YodaConfirm.getInstance(view.getActivity(), object : YodaResponseListener {
                    override fun onYodaResponse(requestCode: String, responseCode: String) {
                        getSilentLoginAuth(sn, model, requestCode, responseCode) {
                            SilentLoginManger.saveToken(it.silentLoginToken, it.tokenExpireTime)
                            val loginInfo = LoginInfo()
                            loginInfo.shopId = it.dpShopId
                            // For example, firstUse 1 gives open false, so onNext sends the user
                            // to the guide screen; firstUse 0 goes to the callback or queue
                            // screen.
                            loginInfo.open = it.firstUse == 0
                            startLogin(loginInfo)
                        }
                    }

                    // A cancelled confirmation is ignored and leaves the manual login screen as it
                    // is.
                    override fun onCancel(requestCode: String) {
                    }

                    // Yoda errors are only logged; the user sees nothing and can still log in
                    // manually.
                    override fun onError(requestCode: String?, error: com.meituan.android.yoda.retrofit.Error?) {
                        sendNovaCodeLog(
                            LoginActivity::class.java,
                            "Login yoda error",
                            "message:${error?.code}, ${error?.message}"
                        )
                    }
                })
                // The auth code returned for this serial and model is used as the confirmation
                // request code.
                yodaConfirm.startConfirm(it)
            }
        }
    }

    /**
     * Clears the persisted passport user and silent token, and deletes every broadcast and custom
     * voice record, so no earlier account's data survives into the next login.
     */
    override fun resetAccountInfo() {
        BizPersistUtil.clearUser(app() as Context)
        SilentLoginManger.clearToken()
        broadcastInfoDao().deleteAll()
        customVoiceInfoDao().deleteAll()
    }
}
