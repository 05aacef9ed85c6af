/*
 * Bridges UpdateManagerV2 view-state callbacks to the update dialogs. Each numeric state shows one
 * of three lazily created dialogs, tears down the progress dialog or shows an error toast, and
 * progress callbacks feed the progress dialog. onViewStateChange, onProgressUpdate and showToast
 * return early once the weakly held activity is gone or finishing. onDestroy closes every dialog
 * and detaches from the manager.
 */
package com.dianping.horai.view.updater;

import android.app.Activity;

import com.dianping.horai.R;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.base.view.HoraiToastUtil;
import com.meituan.android.uptodate.UpdateManagerV2;
import com.meituan.android.uptodate.interfac.OnViewStateChangeListener;
import com.meituan.android.uptodate.model.VersionInfo;

import java.lang.ref.WeakReference;

public class UpdateView implements OnViewStateChangeListener {

    private WeakReference<Activity> activityWeakRef;

    private VersionInfo versionInfo;

    /**
     * At most one instance of each dialog is kept and reused; the progress dialog is nulled after
     * dismissal, so the next time it is needed a fresh one is built.
     */
    private UpdateInstallDialog installDialog;
    private UpdateDialog updateDialog;
    private UpdateProgressDialog progressDialog;

    public UpdateView(Activity activity, VersionInfo versionInfo) {
        activityWeakRef = new WeakReference<Activity>(activity);
        this.versionInfo = versionInfo;
    }

    @Override
    public void onViewStateChange(int state, VersionInfo versionInfo, Exception e) {
        Activity activity = activityWeakRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Keeps the latest info so that a progress dialog created later in onProgressUpdate uses
        // it.
        this.versionInfo = versionInfo;
        switch (state) {
            // The dialog for this state depends on the channel: download channels get the install
            // dialog, others get the UpdateDialog.
            case 2:
                boolean isSupportDownload = supportUpdateDownload();
                if (isSupportDownload) {
                    if (installDialog == null) {
                        installDialog = new UpdateInstallDialog(activity, versionInfo);
                    }
                    installDialog.show();
                } else {
                    if(updateDialog == null) {
                        updateDialog = new UpdateDialog(activity);
                    }
                    updateDialog.showDialog(versionInfo);
                }
                break;
            // Always uses the UpdateDialog, which adapts its own buttons to the channel.
            case 3:
                if(updateDialog == null) {
                    updateDialog = new UpdateDialog(activity);
                }

                updateDialog.showDialog(versionInfo);
                break;
            // Reuses the progress dialog if one exists; a dialog first built here takes this
            // call's versionInfo for its forced-update check.
            case 4:
                if (progressDialog == null) {
                    progressDialog = new UpdateProgressDialog(activity, versionInfo);
                }

                progressDialog.showProgressDialog();

                break;
            // States 5 and 7 both close the progress dialog and drop its reference.
            case 5:
                if (progressDialog != null) {
                    progressDialog.dismissProgressDialog();
                    progressDialog = null;
                }
                break;
            // Uses the same dialog as the progress state, switched to patch mode.
            case 6:
                if (progressDialog == null) {
                    progressDialog = new UpdateProgressDialog(activity, versionInfo);
                }
                progressDialog.showPatchDialog();
                break;
            case 7:
                if (progressDialog != null) {
                    progressDialog.dismissProgressDialog();
                    progressDialog = null;
                }
                break;
            // States 8 through 12 only show a toast, and any dialog already open stays as it is.
            case 8:
                showToast(activity.getResources().getString(R.string.download_error));
                break;
            case 9:
                showToast(activity.getResources().getString(R.string.downloadtimeout));
                break;
            case 10:
                showToast(activity.getResources().getString(R.string.nosdcard));
                break;
            case 11:
                showToast(activity.getResources().getString(R.string.notapkfile));
                break;
            case 12:
                showToast(activity.getResources().getString(R.string.installfailure));
                break;
        }
    }

    private void showToast(String msg) {
        Activity activity = activityWeakRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        HoraiToastUtil.showShort(activity, msg);
    }

    /**
     * Passes the signature decision to UpdatePackageSignUtils.checkSign, with the activity or null
     * if it has been collected.
     */
    @Override
    public boolean checkSign() {
        return UpdatePackageSignUtils.checkSign(activityWeakRef.get());
    }

    /**
     * Creates the progress dialog on the first progress event if no state callback did, shows it,
     * then narrows both long values to int for updateDialogProgress.
     */
    @Override
    public void onProgressUpdate(long progress, long maxprogress) {
        Activity activity = activityWeakRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new UpdateProgressDialog(activity, versionInfo);
        }
        progressDialog.showProgressDialog();
        progressDialog.updateDialogProgress((int)progress, (int)maxprogress);
    }

    /**
     * Dismisses only the visible dialogs but drops all three references, then unregisters the
     * listener and resets the manager's view state.
     */
    public void onDestroy() {
        Activity activity = activityWeakRef.get();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismissProgressDialog();
        }
        if(updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
        if(installDialog != null && installDialog.isShowing()) {
            installDialog.dismiss();
        }
        progressDialog = null;
        updateDialog = null;
        installDialog = null;
        UpdateManagerV2.getInstance(activity).unRegisterViewListener();
        UpdateManagerV2.getInstance(activity).resetViewState();
    }

    /**
     * Returns true unless the channel is listed in Const.chanelsNOTDownload; for example, "epos"
     * returns false. It uses the same test as UpdateDialog.supportUpdateDownload.
     */
    private boolean supportUpdateDownload() {
        String channel = CommonUtilsKt.getChannel(CommonUtilsKt.app());
        return !Const.chanelsNOTDownload.contains(channel);
    }
}
