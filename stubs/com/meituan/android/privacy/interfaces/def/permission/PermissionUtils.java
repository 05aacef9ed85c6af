// Stand-in for the privacy SDK's permission helpers.
package com.meituan.android.privacy.interfaces.def.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import com.meituan.android.privacy.interfaces.PermissionGuard;

public final class PermissionUtils {
    private PermissionUtils() {
    }

    /** True when the system answered and granted every asked permission. */
    public static boolean checkResults(Context context, String[] permissions, int[] grantResults, PermissionGuard guard) {
        if (permissions == null || grantResults == null || grantResults.length == 0 || grantResults.length != permissions.length) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
