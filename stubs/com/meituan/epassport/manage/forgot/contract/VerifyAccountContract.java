// Stand-in for the EPassport manage module's contract of the find-password account step (view and presenter).
package com.meituan.epassport.manage.forgot.contract;

import android.support.v4.app.FragmentActivity;

public interface VerifyAccountContract {
    interface View {
        FragmentActivity getFragmentActivity();

        void showLoading();

        void hideLoading();

        void onVerifyFail(Throwable throwable);

        void onVerifySuccess();
    }

    interface Presenter {
        void sendSmsByAccount(String phone);

        void onDestroy();
    }
}
