package com.meituan.epassport.base.network;

/**
 * Result of signing out.
 */
public interface ILogoutCallback {

    void onLogoutSuccess();

    void onLogoutFailure(String msg);
}
