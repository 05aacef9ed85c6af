/*
 * Shows a dialog that asks the user to open this app's system details page to allow a refused
 * permission. The positive button starts that settings screen and then tells the callback; the
 * negative button only tells the callback. The activity and the callback are both held weakly, so
 * a callback that is gone by then is skipped.
 */
package com.meituan.android.yoda.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import java.lang.ref.WeakReference;

/** Asks the user, in a dialog, to allow a refused permission on the app's system settings page. */
public final class OpenDetailPageUtil {
    private OpenDetailPageUtil() {
    }

    /** Told which button the user chose. */
    public interface DetailDialogCallback {
        void positivecallback();

        void negativecallback();
    }

    public static void openApplicationDetailActivity(Activity activity, String title, String message, String positive, String negative) {
        // Without a callback, the positive button still opens the settings page and either button
        // just closes the dialog.
        openApplicationDetailActivity(new WeakReference<>(activity), title, message, positive, negative, null);
    }

    /** Positive opens the app's settings page; either answer is passed to the callback. */
    public static void openApplicationDetailActivity(WeakReference<Activity> activityRef, String title, String message,
                                                     String positive, String negative,
                                                     final WeakReference<DetailDialogCallback> callbackRef) {
        final Activity activity = activityRef == null ? null : activityRef.get();
        // A null, finishing or destroyed activity gets no dialog at all.
        if (ViewUtil.isActivityFinishing(activity)) {
            return;
        }
        // Back and outside touches can't close the dialog, so the user has to pick one of the two
        // buttons.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positive, (dialog, which) -> {
                    // The URI names this app's package, so the settings screen shows this app's
                    // details.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null));
                    // The settings screen is started in a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    // The callback is looked up at tap time because it may have been collected
                    // while the dialog was open.
                    DetailDialogCallback cb = callbackRef == null ? null : callbackRef.get();
                    if (cb != null) {
                        cb.positivecallback();
                    }
                })
                .setNegativeButton(negative, (dialog, which) -> {
                    DetailDialogCallback cb = callbackRef == null ? null : callbackRef.get();
                    if (cb != null) {
                        cb.negativecallback();
                    }
                })
                .show();
    }
}
