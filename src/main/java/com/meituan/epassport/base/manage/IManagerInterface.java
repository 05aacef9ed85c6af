/*
 * Lets a host supply the activity and dialog classes used for binding a phone, sensitive changes
 * and weak passwords, and handle the forgot-password flow itself.
 */
package com.meituan.epassport.base.manage;

import android.app.Activity;
import android.content.Context;
import com.meituan.epassport.base.SimpleDialogFragment;

public interface IManagerInterface {

    Class<? extends Activity> getBindPhoneActivityClass();

    Class<? extends SimpleDialogFragment> getSensitiveModifyFragmentClass();

    Class<? extends SimpleDialogFragment> getWeakPasswordFragmentClass();

    void forgetPassword(Context context, int launchType);
}
