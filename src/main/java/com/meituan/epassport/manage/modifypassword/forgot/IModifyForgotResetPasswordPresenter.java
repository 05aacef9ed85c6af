package com.meituan.epassport.manage.modifypassword.forgot;

public interface IModifyForgotResetPasswordPresenter {

    void resetPassword(int smsInterCode, String phone, String password);

    void onDestroy();

    void onHiddenChanged(boolean hidden);

    void onPause();
}
