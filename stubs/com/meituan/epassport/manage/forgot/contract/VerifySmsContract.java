// Stand-in for the EPassport manage module's contract of the find-password SMS step (view and presenter).
package com.meituan.epassport.manage.forgot.contract;

import android.support.v4.app.FragmentActivity;
import com.meituan.epassport.manage.forgot.model.AccInfo;

public interface VerifySmsContract {
    interface View {
        FragmentActivity getFragmentActivity();

        void showLoading();

        void hideLoading();

        void sendSmsCodeFail(Throwable throwable);

        void countDown();

        void onVerifySuccess(AccInfo accInfo);

        void onVerifyFail(Throwable throwable);
    }

    interface Presenter {
        void sendSmsCode(String intercode, String mobile);

        void verifySmsCode(String intercode, String mobile, String smsCode);

        void onDestroy();
    }
}
