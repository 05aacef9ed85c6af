/*
 * Shows short text messages as snackbars on an Activity, Dialog or View, first checking that the
 * target can still display them. Any exception thrown while building or showing is swallowed, so
 * exceptions never reach the caller. Each method passes an integer duration argument straight to
 * SnackbarBuilder.
 */
package com.dianping.edmobile.base.update.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.sankuai.meituan.android.ui.widget.SnackbarBuilder;

public class ToastUtil {

    public static void showShort(Activity activity, String text){
        try {
            if(activity==null)return;
            // A finishing or destroyed activity is skipped rather than given a snackbar.
            if (activity.isFinishing() || activity.isDestroyed()) return;
            new SnackbarBuilder(activity,text, -1).show();
        } catch (Exception e) {
        }
    }

    public static void showShort(Dialog dialog, String text){
        try {
            if(dialog==null)return;
            // Only a dialog that is currently showing gets the message.
            if (!dialog.isShowing()) return;
            new SnackbarBuilder(dialog,text, -1).show();
        } catch (Exception e) {
        }
    }

    public static void showShort(View v, String text){
        try {
            if(v==null)return;
            // Shows only on a view that is currently shown on screen.
            if (!v.isShown()) return;
            new SnackbarBuilder(v, text, 0).show();
        } catch (Exception e) {
        }
    }

    /**
     * Same checks as the Activity showShort, differing only in the duration argument passed on.
     */
    public static void showLong(Activity activity, String text){
        try {
            if(activity==null)return;
            if (activity.isFinishing() || activity.isDestroyed()) return;
            new SnackbarBuilder(activity, text, 0).show();
        } catch (Exception e) {
        }
    }

    public static void showLong(Dialog dialog, String text){
        try {
            if(dialog==null)return;
            if (!dialog.isShowing()) return;
            new SnackbarBuilder(dialog, text, 0).show();
        } catch (Exception e) {
        }
    }

    public static void showLong(View v, String text){
        try {
            if(v==null)return;
            if (!v.isShown()) return;
            new SnackbarBuilder(v, text, 0).show();
        } catch (Exception e) {
        }
    }
}
