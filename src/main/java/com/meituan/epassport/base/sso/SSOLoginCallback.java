package com.meituan.epassport.base.sso;

/**
 * Result of the company single sign-on: the SSO id, or a failure.
 */
public interface SSOLoginCallback {

    void onLoginSuccess(String ssoId);

    void onLoginFailed();
}
