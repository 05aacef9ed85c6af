/*
 * Shows a message as a long, vertically centred toast built from a custom layout, reusing one
 * static Toast so each new message replaces the text of the last.
 */
package com.meituan.epassport.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.meituan.epassport.R;

public class ToastUtil {
    /**
     * Shared by all calls, created on the first non-empty message and rebuilt only when it or its
     * view is missing.
     */
    private static Toast sToast;

    public static void show(@NonNull Context context, String message) {
        // A BadTokenException thrown while showing is caught and dropped, so the caller gets no
        // toast instead of a crash.
        try {
            showCenterToast(context, message);
        } catch (WindowManager.BadTokenException e) {
        }
    }

    private static void showCenterToast(@NonNull Context context, String message) {
        if (TextUtils.isEmpty(message)) {
            // Empty or null messages show nothing.
            return;
        }
        if (sToast == null || sToast.getView() == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.epassport_center_toast, null);
            sToast = new Toast(context);
            sToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            sToast.setDuration(Toast.LENGTH_LONG);
            sToast.setView(view);
        }
        TextView text = (TextView) sToast.getView().findViewById(R.id.text);
        text.setText(message);
        SafeToastHooker.hook(sToast);
        sToast.show();
    }
}
