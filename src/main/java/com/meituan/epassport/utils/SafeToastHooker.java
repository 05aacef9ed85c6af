package com.meituan.epassport.utils;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Field;

/**
 * On Android 7.1 a toast whose window token is gone crashes the app with BadTokenException; this
 * wraps the toast's internal handler so that such a toast is dropped instead.
 */
public class SafeToastHooker {

    public static void hook(Toast toast) {
        if (toast == null || Build.VERSION.SDK_INT != Build.VERSION_CODES.N_MR1) {
            return;
        }
        try {
            Field tnField = Toast.class.getDeclaredField("mTN");
            tnField.setAccessible(true);
            Object tn = tnField.get(toast);
            Field handlerField = tn.getClass().getDeclaredField("mHandler");
            handlerField.setAccessible(true);
            Handler original = (Handler) handlerField.get(tn);
            if (original instanceof SafeHandler) {
                return;
            }
            handlerField.set(tn, new SafeHandler(original));
        } catch (Exception ignored) {
            // Internals differ on this device: the toast is shown unguarded.
        }
    }

    private static class SafeHandler extends Handler {
        private final Handler impl;

        SafeHandler(Handler impl) {
            this.impl = impl;
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                impl.handleMessage(msg);
            } catch (WindowManager.BadTokenException ignored) {
                // The window is gone; nothing to show.
            }
        }
    }
}
