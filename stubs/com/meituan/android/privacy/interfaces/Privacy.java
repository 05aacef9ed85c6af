// Stand-in for the privacy SDK's factory of guarded system services (permission guard, activity manager, sensor manager). The guard checks the real Android permissions; nothing is granted that the system has not granted.
package com.meituan.android.privacy.interfaces;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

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
                    : new AbstractPermission(permissionId, permissionId, permission);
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
         * Asks the system when the permission is missing. The system's answer goes to the
         * activity's onRequestPermissionsResult; the callback hears the status known now.
         */
        @Override
        public void requestPermission(Activity activity, String permissionId, String token, IPermissionCallback callback) {
            int status = checkPermission(activity, permissionId, token);
            String permission = androidPermission(permissionId);
            if (status <= 0 && activity != null && permission != null && Build.VERSION.SDK_INT >= 23) {
                ActivityCompat.requestPermissions(activity, new String[]{permission}, 0);
            }
            if (callback != null) {
                callback.onResult(permissionId, status);
            }
        }
    }
}
