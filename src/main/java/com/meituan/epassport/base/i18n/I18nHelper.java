/*
 * Holds a single process-wide i18n implementation supplied through setI18nInterface; reading it
 * before that call throws IllegalStateException.
 */
package com.meituan.epassport.base.i18n;

/**
 * 国际化帮助类
 */
public class I18nHelper {

    private static II18nInterface sII18nInterface;

    public static void setI18nInterface(II18nInterface i18nInterface) {
        sII18nInterface = i18nInterface;
    }

    public static II18nInterface getI18nInterface() {
        if (sII18nInterface == null) {
            throw new IllegalStateException("EPassportI18nManager not initialized!");
        }
        return sII18nInterface;
    }

}
