// Stand-in for the Yoda SDK's business UI settings: no business theme is registered here.
package com.meituan.android.yoda.config.ui;

import android.graphics.drawable.Drawable;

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

    /** Divider of the nine-dot pad; null: the page's own. */
    public Drawable getNineDiagramDividerDrawable() {
        return null;
    }

    /** Close icon of the nine-dot pad; null: the page's own. */
    public Drawable getNineDiagramCloseDrawable() {
        return null;
    }

    /** Text colour of the nine-dot pad; -1: not set. */
    public int getNineDiagramTextColor() {
        return -1;
    }
}
