package com.meituan.epassport.manage.customerv2.verification.proxy;

import com.meituan.epassport.manage.customer.model.UploadFileInfo;
import com.meituan.epassport.manage.customer.view.ImageUploadView;
import java.io.File;

public interface IFindAccountVerficationProxyPresenter {

    void sendCustomerSmsCode(String accountId, String findCategory, int interCode, String mobile);

    void uploadImage(ImageUploadView view, File file);

    void submitVerifiyInfo(String accountId, String findCategory, String legalPersonName, String legalPersonIDNumber, String agentName, String agentIDNumber, int agentInterCode, String agentMobile, String smsCode, UploadFileInfo.FileInfo licenseInfo, UploadFileInfo.FileInfo changeBookInfo);

    void onDestroy();

    void onHiddenChanged(boolean hidden);

    void onPause();
}
