/*
 * A plain holder of resource IDs, text sizes and tip strings that a caller fills through public
 * fields to style upgrade prompts and notifications.
 */
package com.meituan.android.upgrade;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;

public class UpgradeUIOptions {
    @DrawableRes
    public int reminderLogo;
    @DrawableRes
    public int notificationSmallIcon;
    @DrawableRes
    public int notificationLargeIcon;

    @DrawableRes
    public int reminderBackground;
    @DrawableRes
    public int downloadedSuccessLogo;
    @DrawableRes
    public int downloadedFailLogo;
    @ColorRes
    public int titleTextColor;
    /**
     * This is a bare float, and the unit is not fixed here.
     */
    public float titleTextSize;
    @DrawableRes
    public int okButtonBackground;
    @ColorRes
    public int okButtonTextColor;
    public float okButtonTextSize;
    @DrawableRes
    public int cancelButtonBackground;
    @ColorRes
    public int cancelButtonTextColor;
    public float cancelButtonTextSize;

    @ColorRes
    public int notificationColor;
    @DrawableRes
    public int progressDrawableResId;
    public String updateRemindDownloadWifiTip;
    public String updateRemindDownloadMobileTip;
    public String updateRemindInstallTip;
    @ColorRes
    public int updateRemindTipTextColor;
    /**
     * This is a plain int with no resource annotation.
     */
    public int updateRemindTipBtnTop;

    public UpgradeUIOptions() {
    }

    /**
     * Sets only the logo and the two notification icons. Every other field keeps its default.
     */
    public UpgradeUIOptions(int reminderLogo, int smallIcon, int largeIcon) {
        this.reminderLogo = reminderLogo;
        this.notificationSmallIcon = smallIcon;
        this.notificationLargeIcon = largeIcon;
    }

}
