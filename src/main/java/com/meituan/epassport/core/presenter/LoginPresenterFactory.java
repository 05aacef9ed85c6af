package com.meituan.epassport.core.presenter;

import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.modules.login.model.RetrieveInfo;
import com.meituan.epassport.modules.login.model.SendSmsResult;

/**
 * Gives the login controllers their presenters.
 */
public class LoginPresenterFactory {

    /** Code type of a text-message code (a voice code is 2). */
    public static final int CODE_TYPE_SMS = 1;

    public static AbsSendSMSPresenter<SendSmsResult, RetrieveInfo> produceSendSMSPresenter(ViewControllerOwner<SendSmsResult> owner) {
        return new V2VerificationSMSPresenter(owner, CODE_TYPE_SMS);
    }
}
