/*
 * Tints an activity's status bar with a colour darkened by Utils.calculateStatusColor; below
 * Lollipop it does nothing.
 */
package com.meituan.ssologin.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

public final class StatusBarUtil {
    private StatusBarUtil() {
    }

    /** Colours the status bar; alpha (0-255) darkens the colour towards black. */
    public static void setColor(Activity activity, int color, int alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Without this flag the window does not draw the status bar background, and
            // setStatusBarColor has no visible effect.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(Utils.calculateStatusColor(color, alpha));
        }
    }
}
