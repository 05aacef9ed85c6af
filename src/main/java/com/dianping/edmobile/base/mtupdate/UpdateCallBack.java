/*
 * Receives the result of an update check and decides how to present it. The Activity is held only
 * through a WeakReference, and the result is dropped if that activity is gone or finishing. For a
 * newer version, the info is stored in the update library's preferences. A channel containing
 * "pos" gets an informational AlertDialog; otherwise UpdateManagerV2 runs the update through an
 * UpdateView built once and reused. When there is no update and showToast is set, showToast
 * receives the "latest" string; its body is empty here, so subclasses supply the display.
 */
package com.dianping.edmobile.base.mtupdate;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.dianping.edmobile.base.R;
import com.dianping.edmobile.base.app.EdMobileAppCompat;
import com.meituan.android.uptodate.UpdateManagerV2;
import com.meituan.android.uptodate.interfac.OnUpdateInfoCallBack;
import com.meituan.android.uptodate.model.VersionInfo;
import com.meituan.android.uptodate.util.UpdatePreferUtilsV2;

import java.lang.ref.WeakReference;

public class UpdateCallBack implements OnUpdateInfoCallBack {
    private WeakReference<Activity> activityWeakRef;

    /**
     * These public fields are set by EvaAppUpdater.update before the request is sent.
     */
    public boolean showToast;
    public UpdateView updateView;
    public IUpdateDialogView iUpdateDialogView;
    public String MD5;
    public boolean isTv;


    /**
     * updateView exists only after a newer version has been reported, so before that this call
     * does nothing.
     */
    public void onDestory() {
        if (updateView != null) {
            updateView.onDestroy();
        }
    }

    public void setMD5(String MD5) {
        this.MD5 = MD5;
    }

    public void setShowToast(boolean showToast) {
        this.showToast = showToast;
    }

    public void setiUpdateDialogView(IUpdateDialogView iUpdateDialogView) {
        this.iUpdateDialogView = iUpdateDialogView;
    }

    public UpdateCallBack(Activity activity, IUpdateDialogView iUpdateDialogView, boolean showToast) {
        activityWeakRef = new WeakReference<>(activity);
        this.showToast = showToast;
        this.iUpdateDialogView = iUpdateDialogView;
    }

    public UpdateCallBack(Activity activity, boolean showToast) {
        activityWeakRef = new WeakReference<>(activity);
        this.showToast = showToast;
        this.iUpdateDialogView = new DefaultUpdateDialogView(activity);
    }

    /**
     * showToast keeps its default of false with this constructor.
     */
    public UpdateCallBack(Activity activity) {
        activityWeakRef = new WeakReference<>(activity);
        this.iUpdateDialogView = new DefaultUpdateDialogView(activity);
    }

    @Override
    public void onUpdateInfoBack(VersionInfo info) {
        Activity activity;
        // Stops before any UI work when the activity has been collected or is finishing.
        if ((activity = activityWeakRef.get()) == null || activity.isFinishing()) {
            return;
        }

        if (info != null && info.isUpdated) {
            UpdatePreferUtilsV2.getInstance(activity).storeUpdateInfo(info);
            // The UpdateView is built on the first positive result and reused later, so a later
            // info or isTv value does not replace it.
            if (updateView == null) {
                updateView = new UpdateView(activity, info, isTv, iUpdateDialogView);
            }
            String channel = EdMobileAppCompat.getEnvironment().getBaseConfig().getAppChannel();
            // Substring match: a channel such as "pos_main" takes the AlertDialog branch.
            if (!TextUtils.isEmpty(channel) && channel.contains("pos")) {
                // Both the button and any key event close the dialog. The key listener returns
                // false, so key events still reach default handling.
                AlertDialog dialog = new AlertDialog.Builder(activityWeakRef.get())
                        .setTitle("发现新版本" + info.versionname)
                        .setMessage(info.changeLog)
                        .setPositiveButton("好的，我知道了", (di, i) -> {
                            di.dismiss();
                            int type = info.forceupdate;
                        })
                        .setOnKeyListener((di, i, event) -> {
                            di.dismiss();
                            return false;
                        }).create();

                // show can throw if the activity window is no longer usable; the error is printed
                // and the check ends quietly.
                try {
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Hands the stored info and the MD5 to the update library. The report type is a
                // fixed prefix plus the configured app host.
                UpdateManagerV2.getInstance(activity)
                        .updateWay(1)
                        .reportType("meituan_platform_update_" + EdMobileAppCompat.getEnvironment().getBaseConfig().getAppHost())
                        .registerViewListener(updateView)
                        .update(info, MD5);
            }
        } else {
            // A null info also lands here, the same as a response that reports no update.
            if (showToast) {
                showToast(activity.getResources().getString(R.string.now_is_latest));
            }
        }

    }

    public void showToast(String msg) {

    }
}
