// Stand-in for the older EPassport SDK's contract of the find-password SMS step (view and presenter).
package com.meituan.epassport.modules.password.contract;

import android.support.v4.app.FragmentActivity;

import java.util.Map;

/**
 * Declares only the view and presenter of the SMS step, so every call runs in whatever class
 * implements them.
 */
public interface VerifySmsContract {
    interface View {
        void countDown();

        FragmentActivity getFragmentActivity();

        Map<String, String> getMap();

        void setMap(Map<String, String> map);

        void onVerifyFail(Throwable throwable);

        void onVerifySuccess();

        void sendSmsCodeFail(Throwable throwable);

        void setOnStepCallBack(OnStepCallBack onStepCallBack);

        void showProgress(boolean show);
    }

    interface Presenter {
        void ngVerifySmsCode(String md5Pwd, String inputPhone, String inputSmsCode);

        void sendSmsCode(String md5Pwd, String inputPhone);

        void verifySmsCode(String md5Pwd, String inputPhone, String inputSmsCode);

        void onDestroy();
    }
}
