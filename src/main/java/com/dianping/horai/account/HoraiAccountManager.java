/*
 * Single access point for account state that forwards every IAccountProvider call to a provider
 * installed by setAccount. Without a provider, getters return empty strings, false or 0, and login
 * and logout do nothing. checkFreeLogin adds a UI gate that shows a dialog offering login when the
 * account is in free-login mode.
 */
package com.dianping.horai.account;

import android.content.Context;

import com.dianping.horai.base.initapplication.AppContext;
import com.dianping.horai.base.initapplication.IAccountProvider;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.view.CommonDialog;

public class HoraiAccountManager implements IAccountProvider {

    private static HoraiAccountManager instance;

    /**
     * Account type codes; the shown code never reads them, and loginType's no-provider fallback of
     * 0 matches none of them.
     */
    public static final int ACCOUNT_TYPE_EP = 1;
    public static final int ACCOUNT_TYPE_FREE = 2;
    public static final int ACCOUNT_TYPE_SLIENT = 3;

    /**
     * Created on the first call; the private constructor makes this the only way to get an
     * instance.
     */
    public static HoraiAccountManager getInstance() {
        if (instance == null) {
            instance = new HoraiAccountManager();
        }
        return instance;
    }

    private HoraiAccountManager() {

    }

    private IAccountProvider accountProvider;

    /**
     * Also hands the provider to AppContext, so both hold the same account source. Passing null
     * makes every method here return its fallback.
     */
    public void setAccount(IAccountProvider accountProvider) {
        this.accountProvider = accountProvider;
        AppContext.getInstance().setAccount(accountProvider);
    }

    @Override
    public String getAccountId() {
        if (accountProvider != null) {
            return accountProvider.getAccountId();
        }
        return "";
    }

    @Override
    public String getAccountName() {
        if (accountProvider != null) {
            return accountProvider.getAccountName();
        }
        return "";
    }

    @Override
    public String getToken() {
        if (accountProvider != null) {
            return accountProvider.getToken();
        }
        return "";
    }

    @Override
    public String getLoginToken() {
        if (accountProvider != null) {
            return accountProvider.getLoginToken();
        }
        return "";
    }

    @Override
    public boolean isLogin() {
        if (accountProvider != null) {
            return accountProvider.isLogin();
        }
        return false;
    }

    @Override
    public int loginType() {
        if (accountProvider != null) {
            return accountProvider.loginType();
        }
        return 0;
    }

    @Override
    public void logout(String cityId, int business) {
        if (accountProvider != null) {
            accountProvider.logout(cityId, business);
        }
    }

    @Override
    public void login(String loginScheme) {
        if (accountProvider != null) {
            accountProvider.login(loginScheme);
        }
    }

    @Override
    public boolean isFreeLogin() {
        if (accountProvider != null) {
            return accountProvider.isFreeLogin();
        }
        return false;
    }

    /**
     * Returns true when the caller should block the feature. In free-login mode it first shows a
     * dialog: the confirm button only dismisses it, and the cancel-slot button starts login with
     * the screen config's queue schema and then dismisses it. Otherwise it returns false and shows
     * nothing.
     */
    public boolean checkFreeLogin(Context mContext) {
        boolean result = isFreeLogin();
        if (result) {

            CommonDialog mCommonDialog = new CommonDialog(mContext);

            mCommonDialog.setTitle("");
            mCommonDialog.setContent("尚未登录美团开店宝账号，登录后即可使用该功能");
            mCommonDialog.setConfirmButton("知道了", (view) -> {
                mCommonDialog.dismiss();
                return null;
            });
            mCommonDialog.setCancelButton("立即登录", (view -> {
                login(CommonUtilsKt.getScreenConfig().QueueSchema());
                mCommonDialog.dismiss();
                return null;
            }));
            mCommonDialog.show();
        }
        return result;
    }
}
