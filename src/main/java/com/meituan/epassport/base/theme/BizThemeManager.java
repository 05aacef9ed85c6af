/*
 * Holds one shared EPassportTheme in a mutable public static field, which is null until something
 * assigns it.
 */
package com.meituan.epassport.base.theme;

public class BizThemeManager {

    public static EPassportTheme THEME;

}
