/*
 * Base sign-up callback class whose methods all return false without side effects. It is the
 * default that getEPassportSignUpHook installs when no subclass is registered.
 */
package com.meituan.epassport.base.plugins.callbacks;

import android.support.v4.app.FragmentActivity;

import com.meituan.epassport.base.network.model.TokenBaseModel;

public class EPassportSignUpHook {
    /**
     * The int parameter here is named accountExData; the other onSignUpSuccess overload is
     * separate and has no default link to this one.
     */
    public boolean onSignUpSuccess(FragmentActivity activity, TokenBaseModel tokenBaseModel, int accountExData, String orgName) {
        return false;
    }

    public boolean onSignUpSuccess(FragmentActivity activity, TokenBaseModel tokenBaseModel) {
        return false;
    }

    public boolean onSignUpFail(FragmentActivity activity, Throwable e){
        return false;
    }

    public boolean onSendMsgSuccess(FragmentActivity activity) {
        return false;
    }

    public boolean onSendMsgError(FragmentActivity activity, Throwable e) {
        return false;
    }

    public boolean onLoginClick(FragmentActivity activity) {
        return false;
    }


}
