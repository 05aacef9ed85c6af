package com.meituan.epassport.manage.customer.operator;

import com.meituan.epassport.base.ui.IView;
import com.meituan.epassport.manage.customer.model.LegalPersonInfo;
import com.meituan.epassport.manage.customer.model.LegalPersonResultInfo;

public interface IOperatorAuthenticationView extends IView {

    void onGetLegalPersonInfoSuccess(LegalPersonInfo legalPersonInfo);

    void onGetLegalPersonInfoFailed(Throwable throwable);

    void onVerifyLegalPersonInfoSuccess(LegalPersonResultInfo legalPersonResultInfo);

    void onVerifyLegalPersonInfoFailed(Throwable throwable);

    void onSubmitSuccess();

    void onSubmitFailed(Throwable throwable);
}
