// Stand-in for the privacy SDK's permission guard: checks and requests Android runtime permissions named by the SDK's ids (Camera, Microphone, ...).
package com.meituan.android.privacy.interfaces;

import android.app.Activity;
import android.content.Context;

public interface PermissionGuard {
    /** Granted. */
    int STATUS_GRANTED = 1;
    /** Refused by the system (or not yet asked). */
    int STATUS_DENIED = -1;
    /** Refused for good: the user has to allow it in the app's settings page. */
    int STATUS_DENIED_FOREVER = -7;

    int checkPermission(Context context, String permissionId, String token);

    void requestPermission(Activity activity, String permissionId, String token, IPermissionCallback callback);

    final class Instance {
        public static PermissionGuard guard = new Privacy.SystemPermissionGuard();

        private Instance() {
        }
    }
}
