/*
 * Security-warning and account-lock callbacks shared by the login, SMS captcha and
 * account-and-phone verification views.
 */
package com.meituan.ssologin.view.api;

import android.support.annotation.NonNull;

public interface ICaptchaBaseView {
    // 出现安全警告，可以继续使用
    void onWarning(@NonNull String msg);

    // 帐号被锁定，需要关闭之后再操作
    void onAccountLocked(@NonNull String msg);
}
