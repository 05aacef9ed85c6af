// Stand-in for the EPassport SDK's modify-name hook: a host app may replace it; this default handles nothing (returns false), so the screen does its own default.
package com.meituan.epassport.manage.plugins.callbacks;

import android.support.v4.app.FragmentActivity;

public class EPassportModifyNameHook {

    public boolean changeSuccess(FragmentActivity activity) {
        return false;
    }

    public boolean changeFailed(FragmentActivity activity, Throwable e) {
        return false;
    }
}
