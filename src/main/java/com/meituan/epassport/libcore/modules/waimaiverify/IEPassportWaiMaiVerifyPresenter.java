/*
 * Verifies by account and password, with or without a prefix, or by phone and code after sendSms.
 * mobilePre is a String in one call and an int elsewhere.
 */
package com.meituan.epassport.libcore.modules.waimaiverify;

public interface IEPassportWaiMaiVerifyPresenter {

    void onHiddenChanged(boolean hidden);

    void onPause();

    void onDestroy();

    void accountLogin(String account, String pwd);

    void accountLogin(String mobilePre, String account, String pwd);

    void mobileLogin(int mobilePre, String mobile, String validate);

    void sendSms(int mobilePre, String mobile);
}
