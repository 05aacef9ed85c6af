package com.meituan.epassport.manage.customer.qualification;

import com.meituan.epassport.manage.customer.model.CustomerTo;
import com.meituan.epassport.manage.customer.model.UploadFileInfo;
import com.meituan.epassport.manage.customer.view.ImageUploadView;
import java.io.File;

public interface ISubmitQualificationPresenter {

    void uploadImage(ImageUploadView imageUploadView, File file);

    void recognizeLicense(String accountId, String licenseFileUrl);

    void submit(String accountId, String requestCode, String responseCode, CustomerTo customer, int customerType, String password, UploadFileInfo.FileInfo changeBookInfo, UploadFileInfo.FileInfo leaderIdCopyInfo, UploadFileInfo.FileInfo agentIdCopyInfo, UploadFileInfo.FileInfo livePhotoInfo, UploadFileInfo.FileInfo license, boolean resetPassword);

    void onHiddenChanged(boolean hidden);

    void onPause();

    void onDestroy();
}
