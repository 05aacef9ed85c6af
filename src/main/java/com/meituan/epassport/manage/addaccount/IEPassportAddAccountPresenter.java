/*
 * Adds an account from an account and a password; the rest follows the host's lifecycle.
 */
package com.meituan.epassport.manage.addaccount;

public interface IEPassportAddAccountPresenter {

    void addAccount(String account, String password);

    void onPause();

    void onDestroy();

    void onHiddenChanged(boolean hidden);
}
