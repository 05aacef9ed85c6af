/*
 * Builds and reads the login mode int: the is- methods each test one bit, getLoginType decodes a
 * two-bit field, and produceLoginMode sets the bits from the current theme. Screens and
 * controllers pass this int around and ask it what to show and what to put in a request.
 */
package com.meituan.epassport.core.controller.extra;

import com.meituan.epassport.theme.BizThemeManager;
import com.meituan.epassport.theme.EPassportTheme;

/**
 * Packs what a login screen shows and sends into one int "mode": which fields are visible, which
 * pages (account, phone) it offers in which order, and the request flags.
 */
public class ParamMeasureSpec {

    public static final int MODE_VIEW_TENANT = 1;

    public static final int MODE_VIEW_REMEMBER_PASSWORD = 2;

    public static final int MODE_VIEW_REGION = 4;

    public static final int MODE_VIEW_WAIMAI_SIGN_UP = 8;

    /**
     * Bits 4 and 5 (values 16 and 32) hold the login type: 0 is account only, 16 phone only, 48
     * phone then account, and 32 account then phone.
     */
    public static final int MODE_VIEW_LOGIN_TYPE = 48;

    /**
     * Set means the global part type; when clear, isLocalPartType is true and a part type of 0 is
     * sent.
     */
    public static final int MODE_GLOBAL_PART_TYPE = 1 << 10;

    public static final int MODE_VALUE_DYNAMIC_SOURCE = 1 << 11;

    public static final int MODE_VALUE_WAIMAI_LOGIN = 1 << 13;

    public static boolean isTenantVisible(int mode) {
        return (mode & MODE_VIEW_TENANT) != 0;
    }

    public static boolean isRegionVisible(int mode) {
        return (mode & MODE_VIEW_REGION) != 0;
    }

    public static boolean isWaimaiLogin(int mode) {
        return (mode & MODE_VALUE_WAIMAI_LOGIN) != 0;
    }

    /** Local part type unless the mode asks for the global one. */
    public static boolean isLocalPartType(int mode) {
        return (mode & MODE_GLOBAL_PART_TYPE) == 0;
    }

    public static boolean isNeedDynamicSource(int mode) {
        return (mode & MODE_VALUE_DYNAMIC_SOURCE) != 0;
    }

    public static EPassportTheme.LoginType getLoginType(int mode) {
        // Example: a theme showing tenant and region with ACCOUNT_MOBILE gives 1 | 4 = 5, then 5 |
        // 32 = 37, then 37 | 1024 = 1061; 1061 & 48 = 32, which falls to the default case.
        switch (mode & MODE_VIEW_LOGIN_TYPE) {
            case 0:
                return EPassportTheme.LoginType.ACCOUNT;
            case 1 << 4:
                return EPassportTheme.LoginType.MOBILE;
            case 3 << 4:
                return EPassportTheme.LoginType.MOBILE_ACCOUNT;
            default:
                return EPassportTheme.LoginType.ACCOUNT_MOBILE;
        }
    }

    /**
     * The mobile cases OR bits in, so they rely on the incoming mode having no login-type bits
     * yet; only ACCOUNT clears them.
     */
    private static int addLoginType(int mode) {
        switch (BizThemeManager.THEME.getLoginType()) {
            case ACCOUNT:
                return mode & ~MODE_VIEW_LOGIN_TYPE;
            case MOBILE:
                return mode | (1 << 4);
            case MOBILE_ACCOUNT:
                return mode | (3 << 4);
            case ACCOUNT_MOBILE:
            default:
                return mode | (1 << 5);
        }
    }

    /** The mode of the standard login screen, read from the current theme. */
    public static int produceLoginMode() {
        int mode = 0;
        if (BizThemeManager.THEME.isShowTenant()) {
            mode |= MODE_VIEW_TENANT;
        }
        if (BizThemeManager.THEME.isShowRegionCode()) {
            mode |= MODE_VIEW_REGION;
        }
        if (BizThemeManager.THEME.isShowKeepPwd()) {
            mode |= MODE_VIEW_REMEMBER_PASSWORD;
        }
        if (BizThemeManager.THEME.isShowWaimaiSignUpTxt()) {
            mode |= MODE_VIEW_WAIMAI_SIGN_UP;
        }
        // Every mode built here has the global part type set, and never the dynamic-source or
        // Waimai-login bit.
        return addLoginType(mode) | MODE_GLOBAL_PART_TYPE;
    }
}
