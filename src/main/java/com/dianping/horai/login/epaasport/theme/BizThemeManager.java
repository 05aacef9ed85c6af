/*
 * Keeps one shared, replaceable EPassportTheme in a static field, null until assigned.
 */
package com.dianping.horai.login.epaasport.theme;

/**
 * @Description: 业务主题
 */
public class BizThemeManager {

    public static EPassportTheme THEME;
}
