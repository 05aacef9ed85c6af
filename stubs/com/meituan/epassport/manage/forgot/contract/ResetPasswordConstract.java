// Stand-in for the EPassport manage module's contract of the reset-password step (view and presenter).
package com.meituan.epassport.manage.forgot.contract;

import android.support.v4.app.FragmentActivity;

public interface ResetPasswordConstract {
    interface View {
        FragmentActivity getFragmentActivity();

        void showLoading();

        void hideLoading();

        void resetFail(Throwable e);

        void resetSuccess();
    }

    interface Presenter {
        void resetPassword(String phone, String smsCode, String passwordCode);

        void resetPasswordByTicket(String ticket, String password);

        void onDestroy();
    }
}
