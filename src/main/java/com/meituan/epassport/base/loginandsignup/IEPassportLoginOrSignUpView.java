/*
 * Receives the results of the combined phone sign-in or sign-up: code sent or failed, an account
 * token, a list of accounts to choose from with two delegation values, a failure, or the WeChat
 * binding outcome.
 */
package com.meituan.epassport.base.loginandsignup;

import com.meituan.epassport.base.login.model.MobileInfoNew;
import com.meituan.epassport.base.network.model.MobileSwitchResponse;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.ui.IView;

public interface IEPassportLoginOrSignUpView extends IView {

    void onSendSmsSuccess();

    void onSendSmsFailed(Throwable throwable);

    void onLoginOrSignUpSuccess(TokenBaseModel loginModel);

    void onNeedChooseAccount(MobileInfoNew mobileInfo, MobileSwitchResponse mobileSwitchResponse, boolean forcedDelegation, String delegationRole);

    void onLoginOrSignUpFailed(Throwable throwable);

    void onWxBindSuccess();

    void onWxBindFail(Throwable throwable);
}
