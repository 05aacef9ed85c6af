// Stand-in for the EPassport SDK's find-password hook: a host app may replace it; this default handles nothing (returns false), so the screen does its own default.
package com.meituan.epassport.manage.plugins.callbacks;

import android.support.v4.app.FragmentActivity;

public class EpassportForgotHook {

    public boolean onResetPasswordSuccess(FragmentActivity activity) {
        return false;
    }
}
