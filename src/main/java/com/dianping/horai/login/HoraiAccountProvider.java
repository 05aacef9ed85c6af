package com.dianping.horai.login;

import com.dianping.horai.base.initapplication.IAccountProvider;
import com.dianping.horai.base.manager.HoraiAccountManager;
import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.meituan.epassport.EPassportSDK;

/**
 * The signed-in account for HoraiAccountManager: a free-login or silent-login token when one is
 * valid, otherwise the ePassport account (merchant or RMS, as ShopConfigManager's login type says).
 */
public class HoraiAccountProvider implements IAccountProvider {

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

    @Override
    public void logout(String schema, int loginType) {
        LoginUtilsKt.commonLogout(CommonUtilsKt.app());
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
