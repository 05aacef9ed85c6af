package com.meituan.epassport.manage.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the permissions a step needs, named as the privacy settings name them ("Storage",
 * "Camera"). When one is missing it is asked for, and the caller hears false.
 */
public class EpPermissionUtils {

    private static final EpPermissionUtils INSTANCE = new EpPermissionUtils();
    private static final int REQUEST_CODE = 0x5E;

    public static EpPermissionUtils getInstance() {
        return INSTANCE;
    }

    public void request(Activity activity, String token, PermissionResult result, String... permissions) {
        if (activity == null || result == null) {
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String name : permissions) {
            for (String permission : toAndroid(name)) {
                boolean granted = ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
                result.onStepResult(permission, granted);
                if (!granted) {
                    missing.add(permission);
                }
            }
        }
        if (missing.isEmpty()) {
            result.onResult(true);
            return;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        result.onResult(false);
    }

    private static String[] toAndroid(String name) {
        if ("Camera".equalsIgnoreCase(name)) {
            return new String[]{Manifest.permission.CAMERA};
        }
        if ("Storage".equalsIgnoreCase(name)) {
            return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        return new String[]{name};
    }

    public interface PermissionResult {
        void onResult(boolean result);

        void onStepResult(String permission, boolean isGrantedNow);
    }
}
