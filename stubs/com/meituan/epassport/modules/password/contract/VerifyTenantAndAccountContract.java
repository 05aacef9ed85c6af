// Stand-in for the older EPassport SDK's contract of the find-password tenant-and-account step (view and presenter).
package com.meituan.epassport.modules.password.contract;

import android.support.v4.app.FragmentActivity;

import java.util.Map;

public interface VerifyTenantAndAccountContract {
    interface View {
        FragmentActivity getFragmentActivity();

        Map<String, String> getMap();

        void setMap(Map<String, String> map);

        void onVerifyFail(Throwable throwable);

        void onVerifySuccess();

        void setOnStepCallBack(OnStepCallBack onStepCallBack);

        void showProgress(boolean show);
    }

    interface Presenter {
        void sendSmsByTenantAndAccount(String tenant, String account);

        void onDestroy();
    }
}
