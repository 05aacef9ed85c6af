package com.meituan.epassport.manage.loginbind;

import com.meituan.epassport.base.login.model.AccountInfoNew;
import com.meituan.epassport.base.ui.IView;

public interface IEPassportLoginBindPhoneView extends IView {

    void onInitBindInfo(AccountInfoNew accountInfoNew, String accountToken);

    void onSendSMSSuccess();

    void onSendSMSException(Throwable e);

    void onBindPhoneSuccess(String interCode, String mobileNum);

    void onBindPhoneException(Throwable e);

    void onSkipBind();
}
