// Stand-in for the older EPassport SDK's contract of the account login page (view and presenter).
package com.meituan.epassport.modules.login;

import com.meituan.epassport.base.BaseView;
import com.meituan.epassport.modules.login.model.AccountLoginInfo;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.errorhanding.ErrorEnvelope;

public interface AccountLoginContract {
    interface View extends BaseView {
        void saveAccountInfo(User user);

        void startSmsVerifyActivity(String username, String password, String maskMobile, String partKey);

        void startSmsVerifyActivity(String username, String password, String maskMobile, String partKey, String bgSource, String partType);

        void uploadErrorEnvelope(ErrorEnvelope e);
    }

    interface Presenter {
        void doLoginWithAccount(AccountLoginInfo loginInfo);

        void unSubscribe();
    }
}
