/*
 * Creates a sub-account from login, password, phone and name; the rest follows the host's
 * lifecycle.
 */
package com.meituan.epassport.libcore.modules.registersubaccount;

public interface IEPassportRegisterSubAccountPresenter {

    void signUpSubAccount(String login, String password, int interCode, String mobile, String name);

    void onDestroy();

    void onHiddenChanged(boolean hidden);

    void onPause();
}
