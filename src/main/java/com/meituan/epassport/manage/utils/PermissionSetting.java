package com.meituan.epassport.manage.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Prompt that sends the user to the app's system settings to grant a refused permission.
 */
public class PermissionSetting {

    private final Activity activity;
    private final boolean cancelable;
    private AlertDialog dialog;

    public PermissionSetting(Activity activity, boolean cancelable) {
        this.activity = activity;
        this.cancelable = cancelable;
    }

    public boolean isDialogVisible() {
        return dialog != null && dialog.isShowing();
    }

    public void showSetting(String title, String message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setCancelable(cancelable)
                .setMessage(TextUtils.isEmpty(message) ? "请在设置中开启所需权限" : message)
                .setPositiveButton("去设置", (d, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(intent);
                })
                .setNegativeButton("取消", null);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        dialog = builder.show();
    }
}
