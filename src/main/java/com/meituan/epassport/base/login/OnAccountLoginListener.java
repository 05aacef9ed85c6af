package com.meituan.epassport.base.login;

/**
 * Receives the account form's submission.
 */
public interface OnAccountLoginListener {

    void onLoginClick(String account, String password, boolean rememberPassword, int interCode);
}
