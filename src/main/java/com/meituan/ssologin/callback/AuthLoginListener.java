package com.meituan.ssologin.callback;

/**
 * Adds a callback for when the user must log in again.
 */
public interface AuthLoginListener extends AuthorizationListener {
    /**
     *  需要重新登录
     * @param errorCode
     * @param errorMsg
     */
    void authToLogin(int errorCode, String errorMsg);
}
