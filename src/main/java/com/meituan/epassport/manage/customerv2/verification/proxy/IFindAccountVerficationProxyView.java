package com.meituan.epassport.manage.customerv2.verification.proxy;

import com.meituan.epassport.base.ui.IView;
import com.meituan.epassport.manage.customer.model.UploadFileInfo;
import com.meituan.epassport.manage.customer.view.ImageUploadView;

public interface IFindAccountVerficationProxyView extends IView {

    void onSubmitVerifiyInfoFailed(Throwable e);

    void onSendCustomerSmsCodeSuccess();

    void onSendCustomerSmsCodeFailed(Throwable e);

    void onUploadImageSuccess(ImageUploadView imageUploadView, UploadFileInfo.FileInfo fileInfo);

    void onUploadImageFailed(ImageUploadView imageUploadView, Throwable e);
}
