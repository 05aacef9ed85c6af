/*
 * Callbacks of this verification: sendSms reports a SendSmsResult, and either login reports the
 * verified User. Each failure carries its error.
 */
package com.meituan.epassport.libcore.modules.waimaiverify;

import com.meituan.epassport.base.ui.IView;
import com.meituan.epassport.modules.login.model.SendSmsResult;
import com.meituan.epassport.modules.login.model.User;

public interface IEPassportWaiMaiVerifyView extends IView {

    void onSmsSendSuccess(SendSmsResult sendSmsResult);

    void onSmsSendFailed(Throwable throwable);

    void onVerifySuccess(User user);

    void onVerifyFailed(Throwable throwable);
}
