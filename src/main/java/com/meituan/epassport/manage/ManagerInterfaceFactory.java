/*
 * Builds the IManagerInterface that EPassportAccountManager.init installs in ManagerHelper, so
 * code outside this module can get this module's bind-phone activity and dialog fragment classes
 * and open forgot-password without depending on them directly.
 */
package com.meituan.epassport.manage;

import android.app.Activity;
import android.content.Context;

import com.meituan.epassport.base.SimpleDialogFragment;
import com.meituan.epassport.base.manage.IManagerInterface;
import com.meituan.epassport.manage.loginbind.EPassportLoginBindPhoneActivity;

public class ManagerInterfaceFactory {
    public static IManagerInterface getManagerInterface() {
        // Each call returns a new anonymous instance with no state, so separate instances behave
        // the same.
        return new IManagerInterface() {

            @Override
            public Class<? extends Activity> getBindPhoneActivityClass() {
                return EPassportLoginBindPhoneActivity.class;
            }

            @Override
            public Class<? extends SimpleDialogFragment> getSensitiveModifyFragmentClass() {
                return SensitiveModifyFragment.class;
            }

            @Override
            public Class<? extends SimpleDialogFragment> getWeakPasswordFragmentClass() {
                return WeakPasswordFragment.class;
            }

            @Override
            public void forgetPassword(Context context, int launchType) {
                // Delegates to EPassportAccountManager, so the same FragmentActivity-only rule for
                // starting the page applies here.
                EPassportAccountManager.forgetPassword(context, launchType);
            }
        };
    }
}
