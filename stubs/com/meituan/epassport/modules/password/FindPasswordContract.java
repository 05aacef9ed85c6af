// Stand-in for the older EPassport SDK's contract of the find-password flow (view and presenter).
package com.meituan.epassport.modules.password;

import android.support.v4.app.FragmentActivity;

import com.meituan.epassport.base.BaseView;
import com.meituan.epassport.modules.password.model.AccInfo;
import com.meituan.epassport.modules.password.model.PhoneInfo;

public interface FindPasswordContract {
    interface View extends BaseView {
        FragmentActivity getFragmentActivity();

        void getMaskPhoneSuccess(PhoneInfo phoneInfo);

        void showNextPager();

        void countdownSmsPassword();

        void countdownSmsCode();

        void showToast(int resId);

        void showFinishDialog();

        void showAccountList(AccInfo accInfo);
    }

    interface Presenter {
        void setLogin(String login);

        void setPartKey(String partKey);

        void requestMaskMobile(String partKey, String login);

        void sendSmsPassword(boolean isAutoSendSms);

        void sendSmsAccount(String partKey, String login);

        void verifySmsPassword(String smsCode);

        void resetPasswordForAcc(String password);

        void resetPasswordForPhone(String password);

        void sendSmsCode(String mobile, String interCode);

        void verifySmsCode(String smsCode, String mobile, String interCode);

        void unSubscribe();
    }
}
