// Stand-in for the older EPassport SDK's entry point: install with the app's parameters and theme, the logged-in account and its token, environment switches, and the find-password / register screens.
package com.meituan.epassport;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.core.extra.StoreDelegate;
import com.meituan.epassport.modules.bindphone.model.BizInfoResult;
import com.meituan.epassport.modules.login.model.AccountLoginInfo;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.theme.BizThemeManager;
import com.meituan.epassport.theme.EPassportTheme;

public class EPassportSDK {
    private static final String TAG = "EPassportSDK";
    private static final String FIND_PASSWORD_ACTIVITY = "com.meituan.epassport.manage.forgot.view.EPassportFindPasswordActivity";
    private static final String REGISTER_ACTIVITY = "com.meituan.epassport.libcore.modules.register.EPassportRegisterActivity";
    // Launch types of the find-password screen: 1 asks for the account, then its phone's code, then a new password;
    // 2 asks for a phone and its code, lists the phone's accounts, then takes a new password for the one chosen.
    private static final int FIND_PASSWORD = 1;
    private static final int FIND_ACCOUNT_AND_PASSWORD = 2;
    private static final int FIND_TENANT = 3;

    private static final EPassportSDK INSTANCE = new EPassportSDK();

    private IRequiredParams requiredParams;
    private int env;
    private boolean betaEnv;

    public static EPassportSDK getInstance() {
        return INSTANCE;
    }

    public void install(Context context, EPassportTheme theme, IRequiredParams params) {
        V2SdkDelegate.application = (Application) context.getApplicationContext();
        if (theme != null) {
            BizThemeManager.THEME = theme;
        }
        requiredParams = params;
        if (params != null) {
            AccountGlobal.INSTANCE.install(params.getPartType(), params.getBizServicePhone(), params.getBgSource());
        }
    }

    public IRequiredParams getRequiredParams() {
        return requiredParams;
    }

    public Context getContext() {
        return V2SdkDelegate.application;
    }

    /** Layout of a custom account-login page; 0 for the SDK's own. */
    public int getAccountLoginLayoutId() {
        return 0;
    }

    /** The logged-in account; an empty one when nobody is logged in. */
    public User getUser(Context context) {
        User user = StoreDelegate.getUserInfo(context);
        return user == null ? new User() : user;
    }

    /** Access token of the logged-in account; empty when nobody is logged in. */
    public String getToken(Context context) {
        String token = getUser(context).getAccessToken();
        return token == null ? "" : token;
    }

    public String getLogin(Context context) {
        String login = getUser(context).getLogin();
        return login == null ? "" : login;
    }

    /** Forgets the logged-in account on this device. */
    public void logout(Context context, ILogoutCallback callback) {
        StoreDelegate.saveUserInfo(context, null);
        if (callback != null) {
            callback.onLogoutSuccess();
        }
    }

    public void setEnv(int env) {
        this.env = env;
        Log.i(TAG, "env " + env);
    }

    public void setBetaEnv(boolean betaEnv) {
        this.betaEnv = betaEnv;
        Log.i(TAG, "beta env " + betaEnv);
    }

    public int getEnv() {
        return env;
    }

    public boolean isBetaEnv() {
        return betaEnv;
    }

    /** Forgot the account (and so its password): found by the phone bound to it. */
    public void forgetAccAndPwd(Activity activity) {
        startFindPassword(activity, FIND_ACCOUNT_AND_PASSWORD);
    }

    /** Forgot the password of a known account. */
    public void forgetAccount(Activity activity) {
        startFindPassword(activity, FIND_PASSWORD);
    }

    public void v2ForgetAccountAndPassword(Activity activity) {
        startFindPassword(activity, FIND_PASSWORD);
    }

    public void v2ForgetAccount(Activity activity) {
        startFindPassword(activity, FIND_ACCOUNT_AND_PASSWORD);
    }

    public void v2ForgetTenant(Activity activity) {
        startFindPassword(activity, FIND_TENANT);
    }

    public void startRegisterActivity(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent().setClassName(activity, REGISTER_ACTIVITY));
        }
    }

    private static void startFindPassword(Activity activity, int launchType) {
        if (activity != null) {
            activity.startActivity(new Intent().setClassName(activity, FIND_PASSWORD_ACTIVITY)
                    .putExtra("launch_type", launchType));
        }
    }

    /** What the app tells the SDK about itself at install. */
    public interface IRequiredParams {
        String getAppSecret();

        String getUUID();

        String getAppVersion();

        String getAppKey();

        String getFingerPrint();

        boolean getLogDebug();

        String getBizServicePhone();

        int getBgSource();

        int getPartType();
    }

    public interface ILoginCallback {
        void onLoginSuccess(Activity activity, User user);

        void onLoginFailure(Activity activity, Throwable throwable);
    }

    public interface IBindPhoneCallback {
        void onBindPhoneSuccess(FragmentActivity activity, BizInfoResult oldInfo, String phone);

        void onBindPhoneFailure(FragmentActivity activity, Throwable throwable);
    }

    public interface ILogoutCallback {
        void onLogoutSuccess();

        void onLogoutFailure(String message);
    }

    public interface LoginBtnClickListener {
        void onAccountLoginClick(AccountLoginInfo info);
    }
}
