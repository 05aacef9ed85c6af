/*
 * Callbacks the phone-binding presenter reports to, with a success and a failure for each step:
 * bind state, code to the old phone, old-phone check, code to the new phone and binding.
 */
package com.meituan.epassport.libcore.modules.bindphone;

import com.meituan.epassport.base.ui.IView;
import com.meituan.epassport.modules.bindphone.model.BizInfoResult;
import java.util.Map;

public interface IEPassportBindPhoneView extends IView {

    void onQueryBindStateSuccess(BizInfoResult info);

    void onQueryBindStateFailed(Throwable err);

    void onSendSMSCaptchaToOldPhoneSuccess();

    void onSendSMSCaptchaToOldPhoneFailed(Throwable err);

    void onVerifyOldPhoneBySmsSuccess();

    void onVerifyOldPhoneBySmsFailed(Throwable err);

    void onSendSMSCaptchaSuccess();

    void onSendSMSCaptchaFailed(Throwable err);

    /**
     * Binding can end here instead of in a failure, with a parameter map and a message rather than
     * an error.
     */
    void onCurrentAccountAlreadyBinded(Map<String, String> params, String message);

    void onBindPhoneSuccess(String bindPhone, String bindToken);

    void onBindPhoneFailed(Throwable err);
}
