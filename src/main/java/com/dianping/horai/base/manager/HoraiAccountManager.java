/*
 * Keeps the app's single account facade, which forwards token, login-state and login/logout calls
 * to an injected IAccountProvider and falls back to empty, false or 0 until one is set. The
 * constructor registers the instance with AppLifeManager, so it receives start/destroy and
 * login/logout events. It also caches an AccountInfo in memory, mirrored in preferences under
 * "SP_ACCOUNT_INFO". getAccountInfo rebuilds that record from shop config and the persisted
 * passport user when neither copy exists. The login type lives in ShopConfigManager, where
 * checkoutLoginType flips it between RMS and EP.
 */
package com.dianping.horai.base.manager;

import android.content.Context;
import android.view.View;

import com.dianping.edmobile.base.app.EdMobileAppCompat;
import com.dianping.horai.base.initapplication.IAccountProvider;
import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.base.model.AccountInfo;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.base.utils.PreferencesUtils;
import com.dianping.horai.base.view.CommonDialog;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.utils.BizPersistUtil;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import static com.dianping.horai.base.utils.CommonUtilsKt.app;

public class HoraiAccountManager implements IAccountProvider, IManagerLife, IAccountLife {

    /**
     * Created lazily by the first getInstance call, with no locking around the null check.
     */
    private static HoraiAccountManager instance;
    /**
     * Stays null until setAccount is called; every delegating method below checks it and returns a
     * default instead.
     */
    private IAccountProvider accountProvider;
    /**
     * In-memory copy of the "SP_ACCOUNT_INFO" preference; null means the next getAccountInfo must
     * reload or rebuild it.
     */
    private AccountInfo accountInfo;

    /**
     * Compared with ShopConfigManager's login type; checkoutLoginType only ever writes EP or RMS.
     */
    public static final int ACCOUNT_TYPE_EP = 1;
    public static final int ACCOUNT_TYPE_FREE = 2;
    public static final int ACCOUNT_TYPE_SILENT = 3;
    public static final int ACCOUNT_TYPE_RMS = 4;

    public static HoraiAccountManager getInstance() {
        if (instance == null) {
            instance = new HoraiAccountManager();
        }
        return instance;
    }

    private HoraiAccountManager() {
        // Registering here means lifecycle and account callbacks reach the singleton from its
        // first getInstance call onward.
        AppLifeManager.getInstance().register(this);
        AppLifeManager.getInstance().registerAccount(this);
    }

    /**
     * Replaces any earlier provider, so later calls go to the new one.
     */
    public void setAccount(IAccountProvider accountProvider) {
        this.accountProvider = accountProvider;
    }

    @Override
    public String getToken() {
        if (accountProvider != null)
            return accountProvider.getToken();
        return "";
    }

    @Override
    public String getLoginToken() {
        if (accountProvider != null)
            return accountProvider.getLoginToken();
        return "";
    }

    @Override
    public boolean isLogin() {
        if (accountProvider != null)
            return accountProvider.isLogin();
        return false;
    }

    @Override
    public int loginType() {
        if (accountProvider != null)
            return accountProvider.loginType();
        return 0;
    }

    @Override
    public void logout(final String schema, int loginType) {
        if (accountProvider != null)
            accountProvider.logout(schema, loginType);
    }

    @Override
    public void login(String schema) {
        if (accountProvider != null)
            accountProvider.login(schema);
    }

    @Override
    public boolean isFreeLogin() {
        if (accountProvider != null)
            return accountProvider.isFreeLogin();
        return false;
    }

    /**
     * Shows the not-logged-in dialog only in free-login mode and returns the same flag, so the
     * caller can tell whether the dialog appeared.
     */
    public boolean checkFreeLogin(Context context) {
        boolean freeLogin = isFreeLogin();
        if (freeLogin) {
            CommonDialog dialog = new CommonDialog(context);
            dialog.setTitle("");
            dialog.setContent("尚未登录美团开店宝账号，登录后即可使用该功能");
            dialog.setConfirmButton("知道了", new Function1<View, Unit>() {
                @Override
                public Unit invoke(View view) {
                    dialog.dismiss();
                    return null;
                }
            });
            dialog.setCancelButton("立即登录", new Function1<View, Unit>() {
                @Override
                public Unit invoke(View view) {
                    // The login button starts login with the queue schema from the screen config,
                    // then closes the dialog.
                    HoraiAccountManager.this.login(CommonUtilsKt.getScreenConfig().QueueSchema());
                    dialog.dismiss();
                    return null;
                }
            });
            dialog.show();
        }
        return freeLogin;
    }


    @Override
    public void onStart() {
        // May leave the field null when nothing was saved; getAccountInfo handles that case.
        accountInfo = PreferencesUtils.getObject(app(), "SP_ACCOUNT_INFO", AccountInfo.class);
    }

    @Override
    public void onDestroy() {
        // Only the memory copy is dropped; the preference stays, so getAccountInfo can reload it
        // later.
        accountInfo = null;
    }

    @Override
    public void onLogin(AccountInfo accountInfo) {
        this.accountInfo = accountInfo;
        // Writes through to preferences so the record survives a restart and is reloaded by
        // onStart.
        PreferencesUtils.putObject(app(), "SP_ACCOUNT_INFO", accountInfo);
    }

    @Override
    public void onLogout() {
        this.accountInfo = null;
        // Removing the preference makes the next getAccountInfo rebuild the record from shop
        // config and the passport user.
        PreferencesUtils.remove(app(), "SP_ACCOUNT_INFO");
    }

    /**
     * Looks in memory, then in preferences, then builds a new record, so the result is never null.
     */
    public AccountInfo getAccountInfo() {
        if (accountInfo == null)
            accountInfo = PreferencesUtils.getObject(app(), "SP_ACCOUNT_INFO", AccountInfo.class);
        if (accountInfo == null) {
            accountInfo = new AccountInfo();
            // Shop id and name come from ShopConfigManager; token, password, login, account id and
            // type come from the passport SDK's persisted user.
            accountInfo.setShopId(ShopConfigManager.getInstance().getShopId());
            accountInfo.setShopName(ShopConfigManager.getInstance().getShopName());
            accountInfo.setToken(EPassportSDK.getInstance().getToken(app()));
            accountInfo.setLoginPwd(BizPersistUtil.getUser(app()).getPassword());
            accountInfo.setLoginAccount(BizPersistUtil.getUser(app()).getLogin());
            accountInfo.setBizAccountId(String.valueOf(BizPersistUtil.getUser(app()).getBizAcctId()));
            accountInfo.setType(BizPersistUtil.getUser(app()).getPartType());

            // Saves the built record so later calls find it in memory or preferences instead of
            // rebuilding.
            PreferencesUtils.putObject(app(), "SP_ACCOUNT_INFO", accountInfo);
        }
        return accountInfo;
    }


    /**
     * RMS (4) becomes EP (1); any other value, such as FREE (2) or an unset 0, becomes RMS. The
     * passport setup is then redone to match the new type.
     */
    public void checkoutLoginType() {
        if (ShopConfigManager.getInstance().getLoginType() == HoraiAccountManager.ACCOUNT_TYPE_RMS) {
            ShopConfigManager.getInstance().setLoginType(HoraiAccountManager.ACCOUNT_TYPE_EP);
        } else {
            ShopConfigManager.getInstance().setLoginType(HoraiAccountManager.ACCOUNT_TYPE_RMS);
        }
        EdMobileAppCompat.initEpassPort();
    }

    /**
     * Whether the queue is held on the server (cloud mode) instead of the local database. No login
     * flow of this app opens a cloud account, so the queue stays local.
     */
    public boolean isCloudLogin() {
        return false;
    }

    /**
     * Reads the type from ShopConfigManager on each call, not from the cached AccountInfo.
     */
    public boolean isRmsLogin() {
        return ShopConfigManager.getInstance().getLoginType() == HoraiAccountManager.ACCOUNT_TYPE_RMS;
    }

}
