package com.meituan.epassport.manage.customerv2.verification.telicense;

import com.meituan.epassport.base.ui.IView;

public interface IFindAccountVerficationTelicenseView extends IView {

    void onSubmitVerifiyInfoFailed(Throwable e);

    void onGetTelicenseFindVerifyFailed(Throwable e);

    void onGetELicenseSuccess();

    void onGetELicenseFailed(Throwable e);
}
