package com.meituan.android.yoda.util;

import android.app.Activity;
import android.os.Build;

/** View and window helpers of the verification pages. */
public final class ViewUtil {
    private ViewUtil() {
    }

    /** True when there is no activity or it is finishing or destroyed. */
    public static boolean isActivityFinishing(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return true;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed();
    }
}
