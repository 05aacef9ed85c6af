/*
 * Packs login screen options into one int mode. The low bits mark which views are shown, bits 4
 * and 5 hold the login type, bits 10 to 13 hold value flags, and bits 21 to 23 hold a three-bit
 * index. The produce methods build modes from BizThemeManager.THEME settings, and the static is
 * and get methods read single fields back out of such a mode.
 */
package com.dianping.horai.login.epaasport.extra;

import com.dianping.horai.login.LoginType;
import com.meituan.epassport.theme.BizThemeManager;

public class ParamMeasureSpec {

    public static final String KEY_IS_WAIMAI_LOGIN = "isWaiMaiLogin";

    /***************************成员变量定义区******************************/
    public static final int MODE_VIEW_TENANT = 1;

    public static final int MODE_VIEW_REMEMBER_PASSWORD = 2;

    public static final int MODE_VIEW_REGION = 4;

    public static final int MODE_VIEW_WAIMAI_SIGN_UP = 8;

    /**
     * 48 is bits 4 and 5 together (16 + 32); getLoginType and addLoginType read and write the
     * login type as these two bits.
     */
    public static final int MODE_VIEW_LOGIN_TYPE = 48;

    /**
     * 取值 0：未设置，默认值 || 1：设置 <p/>
     * 使用本地覆盖值 做取决
     */
    public static final int MODE_GLOBAL_PART_TYPE = 1 << 10;

    /**
     * Shares bit 10 with MODE_GLOBAL_PART_TYPE, so setting either one sets the other.
     */
    public static final int MODE_VALUE_PART_TYPE = 1 << 10;

    /**
     * 取值 0：静态（本地资源）|| 1：动态（云端资源）
     */
    public static final int MODE_VALUE_DYNAMIC_SOURCE = 1 << 11;

    /**
     * 取值 0：不需要（不做账号增加） || 1：需要（做账号增加）
     */
    public static final int MODE_VALUE_ADD_ACCOUNT = 1 << 12;

    public static final int MODE_VALUE_WAIMAI_LOGIN = 1 << 13;

    public static final int[] PART_TYPE_ARRAY = new int[]{0, 1, 10, 11, 12, 13, 103};


    // 三位掩码，存放 PART_TYPE_ARRAY 的下标
    public static final int VALUE_PART_TYPE_INDEX = 7 << 21;

    /***************************成员变量定义区******************************/


    public static boolean isTenantVisible(int mode) {
        return (mode & MODE_VIEW_TENANT) != 0;
    }

    public static boolean isWaimaiSignUpVisible(int mode) {
        return (mode & MODE_VIEW_WAIMAI_SIGN_UP) != 0;
    }

    public static boolean isRegionVisible(int mode) {
        return (mode & MODE_VIEW_REGION) != 0;
    }

    public static boolean isWaimaiLogin(int mode) {
        return (mode & MODE_VALUE_WAIMAI_LOGIN) != 0;
    }

    public static LoginType getLoginType(int mode) {
        // Keeps only bits 4 and 5, so loginType can only be 0, 16, 32 or 48; for example, mode
        // 1059 masks to 32 and gives ACCOUNT_MOBILE.
        int loginType = mode & MODE_VIEW_LOGIN_TYPE;
        switch (loginType) {
            case 0:
                return LoginType.ACCOUNT;
            case 1 << 4:
                return LoginType.MOBILE;
            case 1 << 5:
                return LoginType.ACCOUNT_MOBILE;
            case 3 << 4:
                return LoginType.MOBILE_ACCOUNT;
            default:
                return LoginType.ACCOUNT_MOBILE;
        }
    }

    public static int addLoginType(int mode) {
        switch (BizThemeManager.THEME.getLoginType()) {
            case ACCOUNT:
                // ACCOUNT clears both type bits, while the other cases only OR bits in. Those
                // cases give the exact code only when bits 4 and 5 start out clear, as they do
                // when produceLoginMode calls this method.
                return mode & ~(3 << 4);
            case MOBILE:
                return mode | (1 << 4);
            case ACCOUNT_MOBILE:
                return mode | (1 << 5);
            case MOBILE_ACCOUNT:
                return mode | (3 << 4);
            default:
                return mode | (1 << 5);
        }

    }

    public static boolean isLocalPartType(int mode) {
        // True when bit 10 is clear; modes from produceLoginMode always set that bit, and modes
        // from produceWaimaiVerficationMode never do.
        return (mode & MODE_GLOBAL_PART_TYPE) == 0;
    }

    public static boolean isNeedDynamicSource(int mode) {
        return (mode & MODE_VALUE_DYNAMIC_SOURCE) != 0;
    }

    public static boolean isNeedAddAccount(int mode) {
        return (mode & MODE_VALUE_ADD_ACCOUNT) != 0;
    }

    public static int getPartTypeIndex(int mode) {
        // Masks bits 21 to 23 and shifts them down, giving a value from 0 to 7; a mode holding 2
        // << 21 returns 2.
        return (mode & VALUE_PART_TYPE_INDEX) >> 21;
    }

    public static int produceLoginMode() {
        int outMode = 0;
        if (BizThemeManager.THEME.isShowTenant()) {
            outMode |= MODE_VIEW_TENANT;
        }

//         区号可见性 || 地区地址可见性
        if (BizThemeManager.THEME.isShowRegionCode())
            outMode |= MODE_VIEW_REGION;

//        rememberPassword
        if (BizThemeManager.THEME.isShowKeepPwd()) {
            outMode |= MODE_VIEW_REMEMBER_PASSWORD;
        }

//        需要注册可见区
        if (BizThemeManager.THEME.isShowWaimaiSignUpTxt())
            outMode |= MODE_VIEW_WAIMAI_SIGN_UP;

        // addLoginType touches only bits 4 and 5, which are still clear at this point, so the view
        // bits set above are kept.
        outMode = addLoginType(outMode);

        outMode |= MODE_GLOBAL_PART_TYPE;

        // With tenant and remember-password shown, no region or sign-up, and an ACCOUNT_MOBILE
        // theme, the result is 1 + 2 + 32 + 1024 = 1059.
        return outMode;
    }

    public static int produceWaimaiVerficationMode() {
        // 2048 + 8192 + 32 = 10272, which reads back as login type ACCOUNT_MOBILE with bit 10 left
        // clear; showing the region code adds 4, giving 10276.
        int outMode = MODE_VALUE_DYNAMIC_SOURCE | MODE_VALUE_WAIMAI_LOGIN | (1 << 5);
        outMode |= (BizThemeManager.THEME.isShowRegionCode()) ? MODE_VIEW_REGION : 0;
        return outMode;
    }


}
