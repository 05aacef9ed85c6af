// Stand-in for the older EPassport SDK's contract of the list of accounts bound to a phone (view and presenter).
package com.meituan.epassport.modules.password.contract;

import com.meituan.epassport.modules.password.model.AccInfo;

import java.util.Map;

public interface AccountInfoListContract {
    interface View {
        void onAccountInfo(AccInfo accInfo);

        void onAccountInfoFail(Throwable throwable);

        void showProgress(boolean show);
    }

    interface Presenter {
        void getAccountInfo(Map<String, String> map);

        void onDestroy();
    }
}
