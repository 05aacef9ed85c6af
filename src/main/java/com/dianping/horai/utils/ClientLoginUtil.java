/*
 * Stores client-login mode as a boolean flag plus a shop id in app preferences. Login counts as on
 * only when the flag is set and the id is non-zero. changeClientLoginStatus(true) copies
 * ShopConfigManager's clientShopId; false clears both values.
 */
package com.dianping.horai.utils;

import com.dianping.horai.initapplication.HoraiInitApp;
import com.dianping.horai.manager.config.ShopConfigManager;
import com.dianping.horai.base.utils.PreferencesUtils;

public class ClientLoginUtil {

    private static final String CLIENT_LOGIN_ENABLE = "CLIENT_LOGIN_ENABLE";

    private static final String CLIENT_LOGIN_SHOPID = "CLIENT_LOGIN_SHOP_ID";

    public static boolean isClientLogin(){
        // Example: the flag is true but the stored id is 0, so this returns false.
        return PreferencesUtils.getBoolean(HoraiInitApp.getApplication(),CLIENT_LOGIN_ENABLE,false) &&
        PreferencesUtils.getInt(HoraiInitApp.getApplication(),CLIENT_LOGIN_SHOPID,0) != 0;
    }

    public static int getClientShopId(){
        return PreferencesUtils.getInt(HoraiInitApp.getApplication(),CLIENT_LOGIN_SHOPID,0);
    }

    public static void changeClientLoginStatus(boolean status){
        if(status){
            PreferencesUtils.putBoolean(HoraiInitApp.getApplication(),CLIENT_LOGIN_ENABLE,true);
            // If clientShopId is 0 here, the flag is saved as true but isClientLogin still returns
            // false.
            PreferencesUtils.putInt(HoraiInitApp.getApplication(),CLIENT_LOGIN_SHOPID, ShopConfigManager.getInstance().clientShopId);
        }else {
            PreferencesUtils.putBoolean(HoraiInitApp.getApplication(), CLIENT_LOGIN_ENABLE, false);
            PreferencesUtils.putInt(HoraiInitApp.getApplication(), CLIENT_LOGIN_SHOPID, 0);
        }
    }
}
