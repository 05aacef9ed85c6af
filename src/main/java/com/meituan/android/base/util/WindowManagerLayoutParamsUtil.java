package com.meituan.android.base.util;

import android.os.Build;
import android.support.annotation.NonNull;
import android.view.WindowManager;

/**
 * Desc:
 * <pre>
update in Android 8.0

All applications that target the Android 8.0 (API level 26) SDK or higher will receive the new types TYPE_APPLICATION_OVERLAY instead of these older types:TYPE_PHONE TYPE_PRIORITY_PHONE TYPE_SYSTEM_ALERT TYPE_SYSTEM_OVERLAY TYPE_SYSTEM_ERROR
Another exception is TYPE_TOAST, which will be deprecated for apps targeting API Level 26+.
 * </pre>
 */
public class WindowManagerLayoutParamsUtil {

    /**
     * Window types that API 26+ no longer accepts for overlays are mapped to
     * TYPE_APPLICATION_OVERLAY, and all other types pass through unchanged. A null layoutParams
     * makes this a no-op.
     */
    public static void setType(@NonNull WindowManager.LayoutParams layoutParams, int type) {
        // TYPE_APPLICATION_OVERLAY only exists from API 26, so older devices keep the requested
        // type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                (type == WindowManager.LayoutParams.TYPE_SYSTEM_ALERT ||
                        type == WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY ||
                        type == WindowManager.LayoutParams.TYPE_PHONE ||
                        type == WindowManager.LayoutParams.TYPE_PRIORITY_PHONE ||
                        type == WindowManager.LayoutParams.TYPE_SYSTEM_ERROR ||
                        type == WindowManager.LayoutParams.TYPE_TOAST)) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        if (layoutParams != null) {
            layoutParams.type = type;
        }
    }
}
