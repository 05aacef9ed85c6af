// Stand-in for the privacy SDK's permission guard: checks and requests Android runtime permissions named by the SDK's ids (Camera, Microphone, ...).
package com.meituan.android.privacy.interfaces;

import android.app.Activity;
import android.content.Context;

import com.meituan.android.privacy.interfaces.config.InitConfig;
import com.meituan.android.privacy.interfaces.def.permission.AbstractPermission;

public interface PermissionGuard {
    /** Granted. */
    int STATUS_GRANTED = 1;
    /** Refused by the system (or not yet asked). */
    int STATUS_DENIED = -1;
    /** Refused for good: the user has to allow it in the app's settings page. */
    int STATUS_DENIED_FOREVER = -7;

    int checkPermission(Context context, String permissionId, String token);

    void requestPermission(Activity activity, String permissionId, String token, IPermissionCallback callback);

    /** The permission behind an SDK permission id; null for an unknown id. */
    AbstractPermission getPermission(String permissionId);

    /** Settings given at init; null when none were given. */
    InitConfig getInitConfig();

    /** Tells the guard a permission was granted (status as in IPermissionCallback). */
    void dispatchGrant(String permissionId, int status);

    final class Instance {
        public static PermissionGuard guard = new Privacy.SystemPermissionGuard();

        private Instance() {
        }
    }
}
