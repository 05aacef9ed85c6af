// Stand-in for the older EPassport SDK's contract of the SMS verification page of an account login (view and presenter).
package com.meituan.epassport.modules.login;

import com.meituan.epassport.modules.login.model.User;

public interface SmsVerifyContract {
    interface View {
        /** 0 when the page finishes a login, otherwise it only verifies the user. */
        int getBehavior();

        void smsAlreadySend();

        void countdown(int count);

        void loginSuccess(User user);

        void loginFailed(Throwable throwable);
    }

    interface Presenter {
        void sendSmsPassword(String login, String partKey, String partType, String bgSource);

        void verifyAndLogin(String login, String password, String smsCode, String partKey, String partType, String bgSource);

        void unSubscribe();
    }
}
