// Stand-in for the fingerprint SDK's accessibility check.
package com.meituan.android.common.dfingerprint.collection.utils;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

public final class AccessibilityUtils {
    private AccessibilityUtils() {
    }

    public static boolean isAccessibilityEnable(Context context) {
        if (context == null) {
            return false;
        }
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return am != null && am.isEnabled();
    }
}
