/*
 * Callbacks of phone rebinding, with a success and a failure for the bind state, both codes, the
 * old-phone check and the binding. Binding can also end in onCurrentAccountAlreadyBinded or
 * onHaveQualificationBindSubmit. Through IFindCustomerAcctByAcctView the same screen also gets the
 * account lookup and the request and response code results.
 */
package com.meituan.epassport.manage.bindphone;

import com.meituan.epassport.base.ui.IView;
import com.meituan.epassport.manage.forgot.model.BizInfoResult;
import java.util.Map;
import com.meituan.epassport.manage.customer.find.byaccount.IFindCustomerAcctByAcctView;

public interface IEPassportRebindPhoneView extends IView, IFindCustomerAcctByAcctView {

    void onSendSMSCaptchaSuccess();

    void onSendSMSCaptchaFailed(Throwable error);

    void onBindPhoneSuccess(String verifyTicket, String mobile);

    void onBindPhoneFailed(Throwable error);

    void onCurrentAccountAlreadyBinded(Map<String, String> params, String msg);

    void onHaveQualificationBindSubmit(Throwable error);

    void onQueryBindStateSuccess(BizInfoResult result);

    void onQueryBindStateFailed(Throwable error);

    void onSendSMSCaptchaToOldPhoneSuccess();

    void onSendSMSCaptchaToOldPhoneFailed(Throwable error);

    void onVerifyOldPhoneBySmsSuccess();

    void onVerifyOldPhoneBySmsFailed(Throwable error);
}
