package com.meituan.epassport.manage.modifyname;

public interface IEPassportModifyNamePresenter {

    void changeName(String newName);

    void onPause();

    void onDestroy();

    void onHiddenChanged(boolean hidden);
}
