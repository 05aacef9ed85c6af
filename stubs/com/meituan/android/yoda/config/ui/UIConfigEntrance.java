// Stand-in for the Yoda SDK's business UI settings: no business theme is registered here.
package com.meituan.android.yoda.config.ui;

public final class UIConfigEntrance {
    private static final UIConfigEntrance INSTANCE = new UIConfigEntrance();

    private int commonThemeColor;
    private boolean hasThemeColor;

    private UIConfigEntrance() {
    }

    public static UIConfigEntrance get() {
        return INSTANCE;
    }

    public void setCommonThemeColor(int color) {
        commonThemeColor = color;
        hasThemeColor = true;
    }

    public boolean hasTransCommonThemeColor() {
        return hasThemeColor;
    }

    public int getCommonThemeColor() {
        return commonThemeColor;
    }
}
