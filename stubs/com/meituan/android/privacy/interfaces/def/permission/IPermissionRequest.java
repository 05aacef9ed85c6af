// Stand-in for the privacy SDK's permission request flow: asks the system and reports the result to the waiting callback.
package com.meituan.android.privacy.interfaces.def.permission;

import android.app.Activity;
import android.app.Fragment;

import com.meituan.android.privacy.interfaces.IPermissionCallback;

public interface IPermissionRequest {
    IPermissionCallback getPermissionCallback();

    void requestPermission(Activity activity, String[] permissions, int requestCode);

    void requestPermission(Fragment fragment, String[] permissions, int requestCode);

    void onRequestPermissionsResult(Fragment fragment, int requestCode, String[] permissions, int[] grantResults);

    void callCallback(String businessId, String permissionId, IPermissionCallback callback, int result, int shown);

    void dialogCallback(Activity activity, String businessId, String permissionId, IPermissionCallback callback, int result, int shown);
}
