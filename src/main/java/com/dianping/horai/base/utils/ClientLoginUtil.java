/*
 * Stores a client-login flag and shop id in preferences through AppContext.application. Enabling
 * copies the shop id from ShopConfigManager; disabling resets the flag to false and the id to 0.
 * Login counts as active only when both are set.
 */
package com.dianping.horai.base.utils;

import com.dianping.horai.base.initapplication.AppContext;
import com.dianping.horai.base.manager.config.ShopConfigManager;

public class ClientLoginUtil {

    private static final String CLIENT_LOGIN_ENABLE = "CLIENT_LOGIN_ENABLE";
    private static final String CLIENT_LOGIN_SHOPID = "CLIENT_LOGIN_SHOP_ID";

    public static boolean isClientLogin() {
        // Both conditions must hold. For example, if the flag is true but the id stored when
        // enabling was 0, the result is false.
        return PreferencesUtils.getBoolean(AppContext.application, CLIENT_LOGIN_ENABLE, false) && PreferencesUtils.getInt(AppContext.application, CLIENT_LOGIN_SHOPID, 0) != 0;
    }

    public static int getClientShopId() {
        // Returns 0 when nothing is stored, regardless of the flag.
        return PreferencesUtils.getInt(AppContext.application, CLIENT_LOGIN_SHOPID, 0);
    }

    public static void changeClientLoginStatus(boolean enable) {
        if (enable) {
            PreferencesUtils.putBoolean(AppContext.application, CLIENT_LOGIN_ENABLE, true);
            PreferencesUtils.putInt(AppContext.application, CLIENT_LOGIN_SHOPID, ShopConfigManager.getInstance().getClientShopId());
        } else {
            PreferencesUtils.putBoolean(AppContext.application, CLIENT_LOGIN_ENABLE, false);
            PreferencesUtils.putInt(AppContext.application, CLIENT_LOGIN_SHOPID, 0);
        }
    }
}
