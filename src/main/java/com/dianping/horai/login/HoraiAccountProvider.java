package com.dianping.horai.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dianping.horai.base.initapplication.IAccountProvider;
import com.dianping.horai.base.manager.AppLifeManager;
import com.dianping.horai.base.manager.HoraiAccountManager;
import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.base.view.CommonDialog;
import com.meituan.epassport.EPassportSDK;

import kotlin.Unit;

/**
 * The signed-in account for HoraiAccountManager: a free-login or silent-login token when one is
 * valid, otherwise the ePassport account (merchant or RMS, as ShopConfigManager's login type says).
 */
public class HoraiAccountProvider implements IAccountProvider {

    /** The forced-logout dialog on screen: the sync and the heartbeat may both be refused, it shows once. */
    private static CommonDialog logoutDialog;

    @Override
    public String getToken() {
        if (FreeLoginManager.INSTANCE.checkValid()) {
            return FreeLoginManager.INSTANCE.getToken();
        }
        if (SilentLoginManger.INSTANCE.checkValid()) {
            return SilentLoginManger.INSTANCE.getToken();
        }
        return getLoginToken();
    }

    @Override
    public String getLoginToken() {
        return EPassportSDK.getInstance().getToken(CommonUtilsKt.app());
    }

    @Override
    public boolean isLogin() {
        return LoginUtilsKt.checkLogined();
    }

    @Override
    public int loginType() {
        if (FreeLoginManager.INSTANCE.checkValid()) {
            return HoraiAccountManager.ACCOUNT_TYPE_FREE;
        }
        if (SilentLoginManger.INSTANCE.checkValid()) {
            return HoraiAccountManager.ACCOUNT_TYPE_SILENT;
        }
        return ShopConfigManager.getInstance().getLoginType() == HoraiAccountManager.ACCOUNT_TYPE_RMS
                ? HoraiAccountManager.ACCOUNT_TYPE_RMS : HoraiAccountManager.ACCOUNT_TYPE_EP;
    }

    /**
     * AppLifeManager.logout, once it has cleared the account's state, asks with the queue schema: sign out and open
     * the login screen. A refusal of the server (SyncManager's 4001/4003/4004, the unauthorized listener) asks with
     * its message and code: the queue's services (sync, heartbeat) stop at once, the message shows, and its button
     * logs out from the screen it is on.
     */
    @Override
    public void logout(String schema, int loginType) {
        if (TextUtils.equals(schema, CommonUtilsKt.getScreenConfig().QueueSchema())) {
            LoginUtilsKt.commonLogout(CommonUtilsKt.app());
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> showLogout(TextUtils.isEmpty(schema) ? "账号失效，请重新登录" : schema));
    }

    private static void showLogout(String message) {
        if (logoutDialog != null && logoutDialog.isShowing()) {
            return;
        }
        AppLifeManager.getInstance().shutdownService();
        Activity activity = AppLifeManager.getInstance().getTopActivity();
        if (activity == null || activity.isFinishing()) {
            AppLifeManager.getInstance().logout(null);
            return;
        }
        CommonDialog dialog = new CommonDialog("", message, activity);
        dialog.setCancelable(false);
        dialog.setIgnoreButton("重新登录", view -> {
            dialog.dismiss();
            logoutDialog = null;
            LoginUtilsKt.commonLogout(activity);
            return Unit.INSTANCE;
        });
        logoutDialog = dialog;
        dialog.show();
    }

    @Override
    public void login(String schema) {
        LoginUtilsKt.commonLogin(CommonUtilsKt.app(), schema);
    }

    @Override
    public boolean isFreeLogin() {
        return FreeLoginManager.INSTANCE.checkValid();
    }
}
