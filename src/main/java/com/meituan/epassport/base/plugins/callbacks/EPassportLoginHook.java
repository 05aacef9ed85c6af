/*
 * Base login callback class in which every method returns false and does nothing else.
 * getEPassportLoginHook installs an instance of exactly this class when no hook is registered, so
 * these defaults apply unless a subclass is registered through EPassportSdkPlugins.
 */
package com.meituan.epassport.base.plugins.callbacks;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.meituan.epassport.base.network.model.TokenBaseModel;

public class EPassportLoginHook {
    public boolean onPasswordForgetClick(FragmentActivity activity){
        return false;
    }

    public boolean onRegisterClick(FragmentActivity activity) {
        return false;
    }

    /**
     * The two onLoginSuccess overloads are independent methods. Overriding one does not route
     * calls of the other to it, so a subclass must override whichever overload its callers use.
     */
    public boolean onLoginSuccess(FragmentActivity activity, TokenBaseModel tokenBaseModel, int accountExceptionState, String orgName) {
        return false;
    }

    public boolean onLoginSuccess(FragmentActivity activity, TokenBaseModel tokenBaseModel) {
        return false;
    }

    public boolean onNationLoginSuccess(FragmentActivity activity, TokenBaseModel tokenBaseModel) {
        return false;
    }

    public boolean onAccountAndPasswordForgetClick(FragmentActivity activity) {
        return false;
    }

    public boolean onSendSmsSuccess(FragmentActivity activity) {
        return false;
    }

    public boolean onLoginFailure(FragmentActivity activity, Throwable e) {
        return false;
    }

    public boolean onSendSmsFailure(FragmentActivity activity, Throwable e) {
        return false;
    }

    public boolean onNationLoginFailed(FragmentActivity activity, Throwable e) {
        return false;
    }

    public boolean onWXLoginSuccess(FragmentActivity activity, TokenBaseModel tokenBaseModel) {
        return false;
    }

    public boolean onWXLoginFailed(FragmentActivity activity, Throwable e) {
        return false;
    }


    public boolean onAccountNotExisted(FragmentActivity activity, String account) {
        return false;
    }

    /**
     * Unlike the other methods, this one takes a plain Activity, not a FragmentActivity.
     */
    public boolean onBackPressed(Activity activity) {
        return false;
    }
}
