// Stand-in for the older EPassport SDK's contract of the find-password step that checks an SMS code sent to an account's phone (view and presenter).
package com.meituan.epassport.modules.password.contract;

import android.support.v4.app.FragmentActivity;

import java.util.Map;

public interface VerifySmsCodeForAccountContract {
    interface View {
        FragmentActivity getFragmentActivity();

        void onRequestMaskMobile(String maskMobile);

        void onRequestMaskMobileFail(Throwable e);

        void onSendSms();

        void onSendSmsFail(Throwable e);

        void onVerifyFail(Throwable e);

        void onVerifySuccess();

        void showProgress(boolean show);
    }

    interface Presenter {
        void requestMaskMobile(Map<String, String> map);

        void sendSmsForAccount(Map<String, String> map);

        void verifySmsCode(Map<String, String> map);

        void onDestroy();
    }
}
