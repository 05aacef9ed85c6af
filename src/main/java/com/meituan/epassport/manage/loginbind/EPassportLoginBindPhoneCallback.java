/*
 * Package-private hooks that return false by default; EPassportLoginBindPhoneActivity overrides
 * both in an anonymous subclass.
 */
package com.meituan.epassport.manage.loginbind;

public class EPassportLoginBindPhoneCallback {

    /**
     * 绑定成功
     */
    boolean onBindPhoneSuccess() {
        return false;
    }

    /**
     * 跳过
     */
    boolean onSkipBind() {
        return false;
    }
}
