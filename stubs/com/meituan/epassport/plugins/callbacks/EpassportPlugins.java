// Stand-in for the EPassport SDK's plugin registry: the hooks a host app may install into the login, register, bind-phone and verify screens; none is installed, so every hook lets the screen do its own default.
package com.meituan.epassport.plugins.callbacks;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.meituan.epassport.modules.login.model.SendSmsResult;
import com.meituan.epassport.modules.login.model.User;

/**
 * One eagerly built instance hands out a fixed hook object per screen. The fields are final and
 * have no setters, so nothing in this stub replaces them. Each hook method here either returns
 * false or has an empty body, so every screen always falls back to its own handling.
 */
public class EpassportPlugins {

    private static final EpassportPlugins INSTANCE = new EpassportPlugins();

    private final LoginHookV2 loginHookV2 = new LoginHookV2();
    private final BindPhoneHookV2 bindPhoneHookV2 = new BindPhoneHookV2();
    private final ModifyAccountHookV2 modifyAccountHookV2 = new ModifyAccountHookV2();
    private final RegisterHookV2 registerHookV2 = new RegisterHookV2();
    private final SubAccRegisterHookV2 subAccRegisterHookV2 = new SubAccRegisterHookV2();
    private final WaiMaiVerifyHookV2 waiMaiVerifyHookV2 = new WaiMaiVerifyHookV2();
    private final AccountLoginHook accountLoginHook = new AccountLoginHook();
    private final AccountAddHook accountAddHook = new AccountAddHook();

    public static EpassportPlugins getInstance() {
        return INSTANCE;
    }

    public LoginHookV2 getEPassportLoginHookV2() {
        return loginHookV2;
    }

    public BindPhoneHookV2 getEPassportBindPhoneHookV2() {
        return bindPhoneHookV2;
    }

    public ModifyAccountHookV2 getEPassportModifyAccountHookV2() {
        return modifyAccountHookV2;
    }

    public RegisterHookV2 getEPassportRegisterHookV2() {
        return registerHookV2;
    }

    public SubAccRegisterHookV2 getEPassportSubAccRegisterHookV2() {
        return subAccRegisterHookV2;
    }

    public WaiMaiVerifyHookV2 getEPassportWaiMaiVerifyHookV2() {
        return waiMaiVerifyHookV2;
    }

    public AccountLoginHook getEpassportAccountLoginHook() {
        return accountLoginHook;
    }

    public AccountAddHook getEpassportAccountaddHook() {
        return accountAddHook;
    }

    /** A method returning true has handled the event; false leaves it to the screen. */
    public static class LoginHookV2 {
        public boolean onLoginSuccess(FragmentActivity activity, User user) {
            return false;
        }

        public boolean onLoginFailure(FragmentActivity activity, Throwable e) {
            return false;
        }

        public boolean onSendSmsSuccess(FragmentActivity activity) {
            return false;
        }

        public boolean onSendSmsFailure(FragmentActivity activity, Throwable e) {
            return false;
        }

        public boolean onTenantForgetClick(FragmentActivity activity) {
            return false;
        }

        public boolean onAccountAndPasswordForgetClick(FragmentActivity activity) {
            return false;
        }

        public boolean onPasswordForgetClick(FragmentActivity activity) {
            return false;
        }
    }

    public static class BindPhoneHookV2 {
        public boolean onBindPhoneSuccess(FragmentActivity activity) {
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

    public static class ModifyAccountHookV2 {
        public boolean changeSuccess(FragmentActivity activity) {
            return false;
        }

        public boolean changeFailed(FragmentActivity activity, Throwable e) {
            return false;
        }
    }

    public static class RegisterHookV2 {
        public boolean onRegisterSuccess(FragmentActivity activity, User user) {
            return false;
        }

        public boolean onRegisterFailed(FragmentActivity activity, Throwable e) {
            return false;
        }

        public boolean onSendSmsSuccess(FragmentActivity activity) {
            return false;
        }

        public boolean onSendSmsFailed(FragmentActivity activity, Throwable e) {
            return false;
        }
    }

    public static class SubAccRegisterHookV2 {
        public boolean onRegisterSubAccSuccess(FragmentActivity activity, Object subAccount) {
            return false;
        }

        public boolean onRegisterSubAccFailed(FragmentActivity activity, Throwable e) {
            return false;
        }
    }

    public static class WaiMaiVerifyHookV2 {
        public boolean onSmsSendSuccess(FragmentActivity activity, SendSmsResult result) {
            return false;
        }

        public boolean onSmsSendFailed(FragmentActivity activity, Throwable e) {
            return false;
        }

        public boolean onVerifySuccess(FragmentActivity activity, User user) {
            return false;
        }

        public boolean onVerifyFailed(FragmentActivity activity, Throwable e) {
            return false;
        }
    }

    public static class AccountLoginHook {
        public void onAccountForgetClick(FragmentActivity activity) {
        }

        public void onPasswordForgetClick(FragmentActivity activity) {
        }

        public void onEditTextClick(FragmentActivity activity, EditText editText) {
        }

        public void onEditTextCreatedHook(FragmentActivity activity, EditText... editTexts) {
        }

        public void onPasswordEyeClick(FragmentActivity activity) {
        }

        public void onPerformClick(View view) {
        }

        public boolean onShowInputingPassword() {
            return false;
        }

        public boolean onWaimaiSignUpClickHook(FragmentActivity activity) {
            return false;
        }
    }

    public static class AccountAddHook {
        public boolean onSuccess(FragmentActivity activity, User user) {
            return false;
        }

        public boolean onFailure(FragmentActivity activity, Throwable e) {
            return false;
        }
    }
}
