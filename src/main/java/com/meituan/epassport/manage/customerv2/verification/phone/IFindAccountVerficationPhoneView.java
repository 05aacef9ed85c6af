package com.meituan.epassport.manage.customerv2.verification.phone;

import com.meituan.epassport.base.ui.IView;

public interface IFindAccountVerficationPhoneView extends IView {

    void onSendCustomerSmsCodeSuccess();

    void onSendCustomerSmsCodeFailed(Throwable e);

    void onSubmitVerifiyInfoFailed(Throwable e);
}
