/*
 * Holds the active login pattern in one static int that the whole process shares. It starts as
 * LOGIN_VERIFY_ACCOUNT_AND_PHONE.
 */
package com.meituan.ssologin.config;

public class GlobalLoginPattern {
    public static final int LOGIN_ACCOUNT_AND_PASSWORD = 1;
    public static final int LOGIN_VERIFY_ACCOUNT_AND_PHONE = 2;
    //默认是账号与手机号校验登录
    public static int CURRENT_LOGIN_PATTERN = LOGIN_VERIFY_ACCOUNT_AND_PHONE;

    public static int getCurrentLoginPattern() {
        return CURRENT_LOGIN_PATTERN;
    }

    /**
     * Any int is stored without a check, not only the two constants above.
     */
    public static void setCurrentLoginPattern(int loginPattern) {
        CURRENT_LOGIN_PATTERN = loginPattern;
    }

}
