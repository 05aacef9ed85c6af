/*
 * Shows a short or long snackbar message through SnackbarBuilder, anchored to an Activity, a
 * Dialog or a View. Each method returns silently if the host is null or not usable: an Activity
 * that is finishing or destroyed, a Dialog that is not showing, or a View that is not shown. Any
 * exception from building or showing the snackbar is caught and ignored, so callers never see an
 * error.
 */
package com.dianping.horai.base.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.sankuai.meituan.android.ui.widget.SnackbarBuilder;

public class HoraiToastUtil {

    public static void showShort(Activity mActivity, String message) {
        try {
            // Activity.isDestroyed is only available from API 17.
            if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
                return;
            }
            // The third argument is -1 in every showShort and 0 in every showLong. This is the
            // only difference between the paired methods.
            new SnackbarBuilder(mActivity, message, -1).show();
        } catch (Exception e) {
        }
    }

    public static void showShort(Dialog mActivity, String message) {
        try {
            // A Dialog is used as the anchor only while it is showing.
            if (mActivity == null || !mActivity.isShowing()) {
                return;
            }
            new SnackbarBuilder(mActivity, message, -1).show();
        } catch (Exception e) {
        }
    }

    public static void showShort(View mActivity, String message) {
        try {
            // isShown is true only when the view and all its ancestors are visible and attached to
            // a window.
            if (mActivity == null || !mActivity.isShown()) {
                return;
            }
            new SnackbarBuilder(mActivity, message, -1).show();
        } catch (Exception e) {
        }
    }

    public static void showLong(Activity mActivity, String message) {
        try {
            if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
                return;
            }
            new SnackbarBuilder(mActivity, message, 0).show();
        } catch (Exception e) {
        }
    }

    public static void showLong(Dialog mActivity, String message) {
        try {
            if (mActivity == null || !mActivity.isShowing()) {
                return;
            }
            new SnackbarBuilder(mActivity, message, 0).show();
        } catch (Exception e) {
        }
    }

    public static void showLong(View mActivity, String message) {
        try {
            if (mActivity == null || !mActivity.isShown()) {
                return;
            }
            new SnackbarBuilder(mActivity, message, 0).show();
        } catch (Exception e) {
        }
    }
}
