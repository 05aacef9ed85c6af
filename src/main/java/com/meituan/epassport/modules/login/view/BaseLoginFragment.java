package com.meituan.epassport.modules.login.view;

import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.dialog.FindAccountChoiceDialog;

/**
 * Login page of the older screens: the host may take over the login button, and "forgot" asks
 * what was forgotten.
 */
public class BaseLoginFragment extends BaseFragment {

    protected EPassportSDK.LoginBtnClickListener mLoginBtnClickListener;

    protected void forgetAccOrPwd() {
        if (getFragmentManager() != null) {
            FindAccountChoiceDialog.showDialog(getFragmentManager());
        }
    }
}
