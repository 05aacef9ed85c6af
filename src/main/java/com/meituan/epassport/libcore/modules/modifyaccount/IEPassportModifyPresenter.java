package com.meituan.epassport.libcore.modules.modifyaccount;

/**
 * Changes the account to newAccount; the other calls follow the host's lifecycle.
 */
public interface IEPassportModifyPresenter {

    void onHiddenChanged(boolean hidden);

    void onDestroy();

    void onPause();

    void changeAccount(String newAccount);
}
