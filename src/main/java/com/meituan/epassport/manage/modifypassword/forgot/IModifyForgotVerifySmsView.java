package com.meituan.epassport.manage.modifypassword.forgot;

import android.text.Editable;
import com.meituan.epassport.base.ui.IView;
import com.meituan.epassport.manage.customer.model.CustomerAccountInfo;
import com.meituan.epassport.manage.forgot.model.BizInfoResult;

public interface IModifyForgotVerifySmsView extends IView {

    void afterTextChange(Editable editable);

    void onGetPhoneInfoSuccess(BizInfoResult result);

    void onGetPhoneInfoFailed(Throwable e);

    void onSendSmsSuccess();

    void onSendSmsFailed(Throwable e);

    void onVerifySmsSuccess();

    void onVerifySmsFailed(Throwable e);

    void onGetCustomerAcctInfoByAcctSuccess(CustomerAccountInfo result);

    void onGetCustomerAcctInfoByAcctFailed(Throwable e);

    void onGetRequestCodeSuccess(String requestCode);

    void onGetRequestCodeFailed(Throwable e);

    void onGetResponseCodeSuccess(String responseCode);

    void onGetResponseCodeFailed();
}
