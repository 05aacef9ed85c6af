// Stand-in for the EPassport manage module's contract of the find-password SMS-for-account step (view and presenter).
package com.meituan.epassport.manage.forgot.contract;

import com.meituan.epassport.manage.customer.find.byaccount.IFindCustomerAcctByAcctView;

public interface VerifySmsCodeForAccountContract {
    interface View extends IFindCustomerAcctByAcctView {
        void onSendSms();

        void onSendSmsFail(Throwable t);

        void onRequestMaskMobile(String MaskMobile);

        void onRequestMaskMobileFail(Throwable throwable);

        void onVerifySuccess();

        void onVerifyFail(Throwable throwable);
    }

    interface Presenter {
        void requestMaskMobile(String phone);

        void sendSmsForAccount(String phone);

        void verifySmsCode(String phone, String smsCode);
    }
}
