package com.meituan.epassport.manage.customer.qualification;

import com.meituan.epassport.base.ui.IView;
import com.meituan.epassport.manage.customer.model.RecognizeLicenseInfo;
import com.meituan.epassport.manage.customer.model.UploadFileInfo;
import com.meituan.epassport.manage.customer.view.ImageUploadView;

public interface ISubmitQualificationView extends IView {

    void onUploadImageSuccess(ImageUploadView imageUploadView, UploadFileInfo.FileInfo fileInfo);

    void onUploadImageFailed(ImageUploadView imageUploadView, Throwable e);

    void onRecognizeSuccess(RecognizeLicenseInfo recognizeLicenseInfo);

    void onRecognizeFailed(Throwable e);

    void onSubmitSuccess();

    void onSubmitFailed(Throwable e);
}
