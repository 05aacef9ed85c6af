package com.meituan.epassport.manage.modifypassword.forgot;

import android.text.Editable;
import com.meituan.epassport.base.ui.IView;
import com.meituan.epassport.manage.forgot.model.BizInfoResult;
import com.meituan.epassport.manage.customer.find.byaccount.IFindCustomerAcctByAcctView;

public interface IModifyForgotVerifySmsView extends IView, IFindCustomerAcctByAcctView {

    void afterTextChange(Editable editable);

    void onGetPhoneInfoSuccess(BizInfoResult result);

    void onGetPhoneInfoFailed(Throwable e);

    void onSendSmsSuccess();

    void onSendSmsFailed(Throwable e);

    void onVerifySmsSuccess();

    void onVerifySmsFailed(Throwable e);
}
