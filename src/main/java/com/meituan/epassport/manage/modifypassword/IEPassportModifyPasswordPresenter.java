package com.meituan.epassport.manage.modifypassword;

public interface IEPassportModifyPasswordPresenter {

    void changePassword(String oldPassword, String newPassword);

    void onPause();

    void onDestroy();

    void onHiddenChanged(boolean hidden);
}
