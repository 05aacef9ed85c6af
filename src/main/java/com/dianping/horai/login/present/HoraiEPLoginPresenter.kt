/*
 * Adds checks in front of the two login entry points of the base passport presenter, then hands
 * off to the superclass. The first check is network connectivity. The second applies only when an
 * owner is attached: the privacy checkbox must be ticked. If either check fails, the method
 * returns without calling super, so no login request starts. loginViewOwner is null until
 * something outside this class sets it, and in that case only the network check applies.
 */
package com.dianping.horai.login.present

import com.dianping.horai.base.initapplication.AppContext
import com.dianping.horai.base.utils.debugLog
import com.dianping.horai.login.LoginLogUtils
import com.dianping.horai.login.epaasport.ViewControllerOwner
import com.dianping.util.NetworkUtils
import com.meituan.epassport.base.login.EPassportLoginPresenter
import com.meituan.epassport.base.login.IEPassportLoginView
import com.meituan.epassport.base.utils.ToastUtil

class HoraiEPLoginPresenter(val loginView: IEPassportLoginView?) : EPassportLoginPresenter(loginView) {

     var loginViewOwner: ViewControllerOwner<Boolean>?=null

    override fun mobileLogin(interCode: Int, mobile: String?, verifyCode: String?) {
        if(!NetworkUtils.isNetworkConnected(AppContext.getApplication())){
            loginView?.let {
                debugLog("log_tag_login", "当前网络不可用，请检查网络设置!")
                ToastUtil.show(it.fragmentActivity,"当前网络不可用，请检查网络设置!")
            }
            // This step is logged even when loginView is null, so the toast may be skipped but the
            // log step is still recorded. The second argument is 2 here and 1 in accountLogin.
            LoginLogUtils.recordLogStep(5, 2, "网络不可用")
            return
        }
        loginViewOwner?.let {
            if(!it.hasPrivacyBoxChecked()){
                it.showPrivacyBox(false , true)
                debugLog("log_tag_login", "未勾选隐私弹框，展示提醒勾选界面")
                return
            }
        }
        super.mobileLogin(interCode, mobile, verifyCode)
    }

    override fun accountLogin(userName: String?, password: String?, rememberPwd: Boolean) {
        if(!NetworkUtils.isNetworkConnected(AppContext.getApplication())){
            loginView?.let {
                debugLog("log_tag_login", "当前网络不可用，请检查网络设置!")
                ToastUtil.show(it.fragmentActivity,"当前网络不可用，请检查网络设置!")
            }
            LoginLogUtils.recordLogStep(5, 1, "网络不可用")
            return
        }
        loginViewOwner?.let {
            if(!it.hasPrivacyBoxChecked()){
                // The flag pair here is the reverse of the one mobileLogin passes: (true, false)
                // here, (false, true) there.
                it.showPrivacyBox(true , false)
                debugLog("log_tag_login", "未勾选隐私弹框，展示提醒勾选界面")
                return
            }
        }
        super.accountLogin(userName, password, rememberPwd)
    }
}
