/*
 * Screen side of sign-in: the outcomes of sending a code, signing in, and binding a WeChat or
 * national-certificate account arrive through these callbacks, each failure with its Throwable.
 */
package com.meituan.epassport.base.login;

import com.meituan.epassport.base.login.model.AccountInfoNew;
import com.meituan.epassport.base.login.model.MobileInfoNew;
import com.meituan.epassport.base.network.model.MobileSwitchResponse;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.ui.IView;

public interface IEPassportLoginView extends IView {

    void onSendSmsSuccess();

    void onSendSmsFailed(Throwable e);

    void onLoginSuccess(TokenBaseModel result);

    /**
     * Passes the phone sign-in result together with the session id and the number that went with
     * it.
     */
    void onNeedChooseAccount(MobileInfoNew mobileInfoNew, MobileSwitchResponse result, String loginSessionId, String phoneNumber);

    void onNeedBindPhone(AccountInfoNew info, String token);

    void onLoginFailed(Throwable e);

    void accountNotExisted(String account);

    void onWxBindSuccess();

    void onWxBindFail(Throwable error);

    void onNationBindSuccess();

    void onNationBindFail(Throwable error);
}
