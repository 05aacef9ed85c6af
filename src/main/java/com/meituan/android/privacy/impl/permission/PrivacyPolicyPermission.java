package com.meituan.android.privacy.impl.permission;

import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.util.Log;

import com.meituan.android.privacy.interfaces.IPermissionCallback;
import com.meituan.android.privacy.interfaces.def.permission.IPermissionRequest;

/**
 * The permission request flow behind the in-app permission dialog: whoever opens the dialog sets the
 * callback that waits for the answer; the dialog asks the system and hands the result code to it once.
 */
public final class PrivacyPolicyPermission implements IPermissionRequest {
    private static final String TAG = "PrivacyPolicyPermission";
    private static final PrivacyPolicyPermission INSTANCE = new PrivacyPolicyPermission();

    private volatile IPermissionCallback permissionCallback;

    private PrivacyPolicyPermission() {
    }

    public static PrivacyPolicyPermission getInstance() {
        return INSTANCE;
    }

    public void setPermissionCallback(IPermissionCallback callback) {
        this.permissionCallback = callback;
    }

    @Override
    public IPermissionCallback getPermissionCallback() {
        return permissionCallback;
    }

    @Override
    public void requestPermission(Activity activity, String[] permissions, int requestCode) {
        if (activity != null && permissions != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        }
    }

    @Override
    public void requestPermission(Fragment fragment, String[] permissions, int requestCode) {
        if (fragment != null && permissions != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fragment.requestPermissions(permissions, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(Fragment fragment, int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "request " + requestCode + " answered");
    }

    /** Hands the result code to the waiting callback; the callback is then no longer waiting. */
    @Override
    public void callCallback(String businessId, String permissionId, IPermissionCallback callback, int result, int shown) {
        if (callback != null) {
            callback.onResult(permissionId, result);
        }
        if (callback == permissionCallback) {
            permissionCallback = null;
        }
    }

    @Override
    public void dialogCallback(Activity activity, String businessId, String permissionId, IPermissionCallback callback, int result, int shown) {
        callCallback(businessId, permissionId, callback, result, shown);
    }
}
