/*
 * Presenter contract for the login screens: account login with a captcha, an RMS account-login
 * variant, sending an SMS code, and mobile login using that code.
 */
package com.meituan.epassport.libcore.modules.login;

import com.meituan.epassport.libcore.ui.IBasePresenter;

public interface IEPassportLoginPresenter extends IBasePresenter {

    void accountLogin(String username, String password, String captcha, int captchaType);

    void accountLoginForRMS(String username, String password, String captcha, int captchaType);
    
    void sendSmsCode(int interCode, String mobile);

    void mobileLogin(int interCode, String mobile, String code);
}
