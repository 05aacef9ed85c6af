// Stand-in for the EPassport SDK's add-account hook: a host app may replace it; this default handles nothing (returns false), so the screen does its own default.
package com.meituan.epassport.manage.plugins.callbacks;

import android.support.v4.app.FragmentActivity;

public class EPassportAccountAddHook {

    public boolean onSuccess(FragmentActivity activity, Object data) {
        return false;
    }

    public boolean onFailure(FragmentActivity activity, Throwable e) {
        return false;
    }
}
