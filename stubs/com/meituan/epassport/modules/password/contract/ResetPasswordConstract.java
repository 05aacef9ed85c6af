// Stand-in for the older EPassport SDK's contract of the reset-password step (view and presenter).
package com.meituan.epassport.modules.password.contract;

import java.util.Map;

public interface ResetPasswordConstract {
    interface View {
        void resetFail(Throwable throwable);

        void resetSuccess();

        void showProgress(boolean show);
    }

    interface Presenter {
        void resetPassword(Map<String, String> map);

        void resetPasswordByMobile(Map<String, String> params);

        void onDestroy();
    }
}
