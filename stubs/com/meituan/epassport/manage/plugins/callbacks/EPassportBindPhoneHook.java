// Stand-in for the EPassport SDK's bind-phone hook: a host app may replace it; this default handles nothing (returns false), so the screen does its own default.
package com.meituan.epassport.manage.plugins.callbacks;

import android.support.v4.app.FragmentActivity;

public class EPassportBindPhoneHook {

    public boolean onBindPhoneSuccess(FragmentActivity activity, String username, String mobile) {
        return false;
    }

    public boolean onBindMobileFailed(FragmentActivity activity, Throwable e) {
        return false;
    }

    public boolean onSendSMSCaptchaFailed(FragmentActivity activity, Throwable e) {
        return false;
    }

    public boolean onSendSMSCaptchaToOldPhoneFailed(FragmentActivity activity, Throwable e) {
        return false;
    }

    public boolean onVerifyOldPhoneBySmsFailed(FragmentActivity activity, Throwable e) {
        return false;
    }
}
