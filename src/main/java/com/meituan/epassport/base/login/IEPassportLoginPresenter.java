/*
 * Login actions a login screen asks for: account with password, or mobile with SMS code. Each can
 * also bind a WX code or a Nation ticket. Sending SMS or voice codes and the screen's lifecycle
 * calls are part of the same interface.
 */
package com.meituan.epassport.base.login;

public interface IEPassportLoginPresenter {

    void accountLogin(String name, String password, boolean isRemember);

    /**
     * Same login with an authorityStatus; the shorter overload leaves it out.
     */
    void accountLogin(String name, String password, boolean isRemember, int authorityStatus);

    void mobileLogin(int areaCode, String mobile, String smsCode);

    /**
     * Same mobile login with a secret; the shorter overload leaves it out.
     */
    void mobileLogin(int areaCode, String mobile, String smsCode, String secret);

    void accountLoginAndBindWX(String name, String password, boolean isRemember, String wxCode);

    void accountLoginAndBindWX(String name, String password, boolean isRemember, int authorityStatus, String wxCode);

    void accountLoginAndBindNation(String name, String password, boolean isRemember, String ticket);

    void accountLoginAndBindNation(String name, String password, boolean isRemember, int authorityStatus, String ticket);

    void mobileLoginAndBindWX(int areaCode, String mobile, String smsCode, String wxCode);

    void mobileLoginAndBindWX(int areaCode, String mobile, String smsCode, String secret, String wxCode);

    void mobileLoginAndBindNation(int areaCode, String mobile, String smsCode, String ticket);

    void mobileLoginAndBindNation(int areaCode, String mobile, String smsCode, String secret, String ticket);

    void sendSmsCode(int areaCode, String mobile);

    void sendVoiceCode(int areaCode, String mobile);

    void onPause();

    void onDestroy();

    /**
     * Called when the screen is hidden or shown again.
     */
    void onHiddenChanged(boolean hidden);
}
