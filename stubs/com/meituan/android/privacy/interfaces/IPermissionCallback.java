// Stand-in for the privacy SDK's answer to a permission request: the permission id and its status (positive granted, otherwise refused).
package com.meituan.android.privacy.interfaces;

public interface IPermissionCallback {
    void onResult(String permission, int status);
}
