// Stand-in for the older EPassport SDK's holder of the current theme (set by EPassportSDK.install).
package com.meituan.epassport.theme;

public class BizThemeManager {
    public static EPassportTheme THEME = new EPassportTheme.Builder().build();
}
