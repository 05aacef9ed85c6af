// Stand-in for the privacy SDK's factory of guarded system services (permission guard, activity manager, sensor manager). The guard checks the real Android permissions; nothing is granted that the system has not granted. A request for a
// permission not yet granted goes through the SDK's permission guide (PermissionGuardDialogActivity): it explains what
// the permission is for, asks the system when the user agrees, and hands its result code to the caller's callback.
package com.meituan.android.privacy.interfaces;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.meituan.android.privacy.impl.permission.PermissionGuardDialogActivity;
import com.meituan.android.privacy.impl.permission.PrivacyPolicyPermission;

import com.meituan.android.privacy.interfaces.config.InitConfig;
import com.meituan.android.privacy.interfaces.def.permission.AbstractPermission;

public class Privacy {
    public static PermissionGuard createPermissionGuard() {
        return PermissionGuard.Instance.guard;
    }

    public static ActivityManager createActivityManager(Context context, String token) {
        return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /** The guarded sensor manager, or null when the device has none. */
    public static MtSensorManager createSensorManager(Context context, String token) {
        SensorManager manager = context == null ? null : (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return manager == null ? null : new MtSensorManager(manager);
    }

    /** Android permission behind a privacy SDK permission id, or null for an unknown id. */
    static String androidPermission(String permissionId) {
        if (permissionId == null) {
            return null;
        }
        switch (permissionId) {
            case "Camera":
                return Manifest.permission.CAMERA;
            case "Microphone":
                return Manifest.permission.RECORD_AUDIO;
            case "Locate.once":
            case "Locate.continuous":
                return Manifest.permission.ACCESS_FINE_LOCATION;
            case "Storage":
                return Manifest.permission.WRITE_EXTERNAL_STORAGE;
            case "Phone.read":
                return Manifest.permission.READ_PHONE_STATE;
            case "Contacts.read":
                return Manifest.permission.READ_CONTACTS;
            default:
                return null;
        }
    }

    static final class SystemPermissionGuard implements PermissionGuard {
        @Override
        public AbstractPermission getPermission(String permissionId) {
            String permission = androidPermission(permissionId);
            return permission == null ? null
                    : new AbstractPermission(permissionId, description(permissionId), permission);
        }

        /** What the guide tells the user the permission is for. */
        private static String description(String permissionId) {
            switch (permissionId) {
                case "Camera":
                    return "相机权限：用于拍照、扫码和刷脸验证";
                case "Microphone":
                    return "麦克风权限：用于录音和声纹验证";
                case "Storage":
                    return "存储权限：用于保存和读取图片、音频文件";
                case "Phone.read":
                    return "电话权限：用于识别设备，保障账号安全";
                case "Contacts.read":
                    return "通讯录权限：用于选择联系人";
                default:
                    return "位置权限：用于获取门店所在位置";
            }
        }

        @Override
        public InitConfig getInitConfig() {
            return null;
        }

        @Override
        public void dispatchGrant(String permissionId, int status) {
            Log.i("PermissionGuard", "granted " + permissionId + " (" + status + ")");
        }

        @Override
        public int checkPermission(Context context, String permissionId, String token) {
            String permission = androidPermission(permissionId);
            if (context == null || permission == null) {
                return STATUS_DENIED;
            }
            return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
                    ? STATUS_GRANTED : STATUS_DENIED;
        }

        /**
         * A granted (or unknown) permission is answered at once. A missing one opens the permission guide, which
         * explains it, asks the system when the user agrees, and answers the callback (2 granted, negative refused).
         */
        @Override
        public void requestPermission(Activity activity, String permissionId, String token, IPermissionCallback callback) {
            int status = checkPermission(activity, permissionId, token);
            String permission = androidPermission(permissionId);
            if (status > 0 || activity == null || permission == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (callback != null) {
                    callback.onResult(permissionId, status);
                }
                return;
            }
            PrivacyPolicyPermission.getInstance().setPermissionCallback(callback != null ? callback
                    : (id, result) -> Log.i("PermissionGuard", id + ": " + result));
            PermissionGuardDialogActivity.start(activity, "permission", token, permissionId);
        }
    }
}
