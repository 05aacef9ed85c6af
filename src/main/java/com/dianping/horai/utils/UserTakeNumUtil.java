/*
 * Caches four per-shop settings in a single instance: an open flag, a four-character password, a
 * phone-check flag and a tip-shown flag. init loads them from preferences, and each update method
 * writes its value through. Every preference key carries the current shop's id suffix from
 * ShopConfigManager. So init must run before the getters reflect stored values, and the cached
 * fields belong to whichever shop was current at the last init.
 */
package com.dianping.horai.utils;

import android.text.TextUtils;

import com.dianping.horai.initapplication.HoraiInitApp;
import com.dianping.horai.manager.config.ShopConfigManager;
import com.dianping.horai.base.utils.PreferencesUtils;

public class UserTakeNumUtil {

    public static final String USER_TAKENUM_ISOPEN = "USER_TAKENUM_ISOPEN";
    public static final String USER_TAKENUM_PASS_STRING = "USER_TAKENUM_PASS_STRING";
    public static final String USER_TAKENUM_CHECK_PHONE = "USER_TAKENUM_CHECK_PHONE";
    public static final String USER_TAKENUM_SHOW_TIP = "USER_TAKENUM_SHOW_TIP";

    private static UserTakeNumUtil instance;

    private boolean isOpen;
    private String password;
    private boolean hasShowTip;
    private boolean isCheckPhone;

    /**
     * Created on the first call; until init runs, the new instance holds false flags and a null
     * password.
     */
    public static UserTakeNumUtil getInstance() {
        if (instance == null) {
            instance = new UserTakeNumUtil();
        }
        return instance;
    }

    /**
     * Appending the shop suffix keeps each shop's stored values under separate keys.
     */
    private static String getPreferenceKey(String key) {
        return key + ShopConfigManager.getInstance().getShopIdSuffix();
    }

    private UserTakeNumUtil() {
    }

    public void init() {
        // Missing keys fall back to open, a default four-digit password, no phone check, and tip
        // not yet shown.
        isOpen = PreferencesUtils.getBoolean(HoraiInitApp.getApplication(), getPreferenceKey(USER_TAKENUM_ISOPEN), true);
        password = PreferencesUtils.getString(HoraiInitApp.getApplication(), getPreferenceKey(USER_TAKENUM_PASS_STRING), "0000");
        hasShowTip = PreferencesUtils.getBoolean(HoraiInitApp.getApplication(), getPreferenceKey(USER_TAKENUM_SHOW_TIP), false);
        isCheckPhone = PreferencesUtils.getBoolean(HoraiInitApp.getApplication(), getPreferenceKey(USER_TAKENUM_CHECK_PHONE), false);
    }

    public boolean getIsCheckPhone() {
        return isCheckPhone;
    }

    public boolean getIsOpen() {
        return isOpen;
    }

    public String getPass() {
        return password;
    }

    public boolean getHasShowTip() {
        return hasShowTip;
    }

    public void updateCheckPhone(boolean check) {
        isCheckPhone = check;
        PreferencesUtils.putBoolean(HoraiInitApp.getApplication(), getPreferenceKey(USER_TAKENUM_CHECK_PHONE), isCheckPhone);
    }

    public void updateOpen(boolean open) {
        isOpen = open;
        PreferencesUtils.putBoolean(HoraiInitApp.getApplication(), getPreferenceKey(USER_TAKENUM_ISOPEN), isOpen);
    }

    public void updatePass(String pass) {
        // A null or empty value, or any length other than four, leaves both the cached and the
        // stored password unchanged.
        if (!TextUtils.isEmpty(pass) && pass.length() == 4) {
            password = pass;
            PreferencesUtils.putString(HoraiInitApp.getApplication(), getPreferenceKey(USER_TAKENUM_PASS_STRING), password);
        }
    }

    /**
     * One-way: nothing here clears the flag once it is set.
     */
    public void setHasShowTip() {
        hasShowTip = true;
        PreferencesUtils.putBoolean(HoraiInitApp.getApplication(), getPreferenceKey(USER_TAKENUM_SHOW_TIP), true);
    }
}
