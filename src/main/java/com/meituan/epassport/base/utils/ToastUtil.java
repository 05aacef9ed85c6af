/*
 * Shows a centred message as a custom-layout Toast or, on the other path, as a centred snackbar
 * through SnackBarHelper. The last Toast shown is held weakly so cancelToastIfExist can dismiss
 * it; snackbars are not tracked. Both show overloads swallow a BadTokenException thrown while
 * displaying.
 */
package com.meituan.epassport.base.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.meituan.epassport.base.R;

import java.lang.ref.WeakReference;

public class ToastUtil {

    /**
     * Starts empty, so cancelling before any toast is a no-op.
     */
    private static WeakReference<Toast> toastWeakReference = new WeakReference<>(null);

    public static void show(Context context, String str) {
        try {
            showCenterToast(context, str);
        } catch (WindowManager.BadTokenException ignore) {
        }
    }

    public static void show(Context context, String str, View view) {
        try {
            showCenterToast(context, str, view);
        } catch (WindowManager.BadTokenException ignore) {
        }
    }

    public static void showCenterToast(Context context, String text) {
        showCenterToast(context, text, null);
    }

    public static void showCenterToast(Context context, String text, View view) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // A Toast is used only on API 24 or lower with notifications enabled. Otherwise the
        // message needs an Activity that is not finishing and is dropped for any other context.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N && NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            Toast toast = new Toast(context);
            View inflate = LayoutInflater.from(context).inflate(R.layout.epassport_center_toast, null);
            TextView textView = (TextView) inflate.findViewById(R.id.text);
            textView.setText(text);
            toast.setView(inflate);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.show();
            toastWeakReference = new WeakReference<>(toast);
        } else if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!activity.isFinishing()) {
                SnackBarHelper.Builder builder = new SnackBarHelper.Builder();
                builder.setMessage(text);
                if (view != null) {
                    // A bound view makes the snackbar show once on that view, with no re-showing
                    // on later activity resumes.
                    builder.bindView(view);
                }
                // Setting a gravity makes SnackBarHelper use the builder's margins, all zero here,
                // instead of its bottom default.
                builder.setGravity(Gravity.CENTER);
                builder.show(activity);
            }
        }
    }

    public static void cancelToastIfExist() {
        Toast toast = toastWeakReference.get();
        if (toast != null) {
            toast.cancel();
        }
    }
}
