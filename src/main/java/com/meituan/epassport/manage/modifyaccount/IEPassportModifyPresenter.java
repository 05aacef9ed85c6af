package com.meituan.epassport.manage.modifyaccount;

public interface IEPassportModifyPresenter {

    void onDestroy();

    void onPause();

    void onHiddenChanged(boolean hidden);

    void changeAccount(String newLogin);

    void getAccountInfo();
}
