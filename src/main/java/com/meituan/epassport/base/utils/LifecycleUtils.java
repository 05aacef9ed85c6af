/*
 * Reports whether an Activity is unusable: null, finishing, or destroyed on API 17 and later,
 * where isDestroyed exists.
 */
package com.meituan.epassport.base.utils;

import android.app.Activity;
import android.os.Build;

public class LifecycleUtils {

    public static boolean isActivityFinish(Activity activity) {
        return activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed());
    }

}
