/*
 * Registration: send a code to interCode and phone, then register with that code, a user name and
 * a password.
 */
package com.meituan.epassport.libcore.modules.register;

public interface IEPassportRegisterPresenter {

    void sendSms(int interCode, String phone);

    void register(String userName, int interCode, String mobile, String mobileCode, String password);

    void onPause();

    void onHiddenChanged(boolean hidden);

    void onDestroy();
}
