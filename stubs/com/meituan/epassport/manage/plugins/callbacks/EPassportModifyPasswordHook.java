// Stand-in for the EPassport SDK's modify-password hook: a host app may replace it; this default handles nothing (returns false), so the screen does its own default.
package com.meituan.epassport.manage.plugins.callbacks;

import android.support.v4.app.FragmentActivity;

public class EPassportModifyPasswordHook {

    public boolean onModifyPasswordSuccess(FragmentActivity activity) {
        return false;
    }

    public boolean onModifyPasswordFailed(FragmentActivity activity, Throwable e) {
        return false;
    }
}
