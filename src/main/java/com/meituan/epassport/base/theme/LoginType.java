package com.meituan.epassport.base.theme;

/**
 * Which sign-in pages the login screen offers, and which comes first.
 */
public enum LoginType {
    ACCOUNT,
    MOBILE,
    ACCOUNT_MOBILE,
    MOBILE_ACCOUNT
}
