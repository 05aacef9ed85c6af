/*
 * Turns UpdateManagerV2 state and progress callbacks into dialogs and toasts for one host
 * activity. The install, update and progress dialogs are created lazily on first need and then
 * cached in fields, and every callback is ignored while the activity is null or finishing. The
 * latest VersionInfo from each state callback is kept for dialogs built later. onDestroy must run
 * when the host activity ends: it dismisses the dialogs, releases the custom view and detaches
 * this listener from the manager.
 */
package com.dianping.edmobile.base.mtupdate;

import android.app.Activity;

import com.dianping.edmobile.base.R;
import com.dianping.edmobile.base.debug.DebugManager;
import com.dianping.edmobile.base.update.utils.ToastUtil;
import com.meituan.android.uptodate.UpdateManagerV2;
import com.meituan.android.uptodate.interfac.OnViewStateChangeListener;
import com.meituan.android.uptodate.model.VersionInfo;

public class UpdateView implements OnViewStateChangeListener {
    private Activity activity;
    private VersionInfo versionInfo;
    private UpdateProgressDialog progressDialog;
    private IUpdateDialogView iUpdateDialogView;
    private boolean isTv;
    private UpdateDialog updateDialog;
    private UpdateInstallDialog installDialog;

    public UpdateView(Activity activity, VersionInfo versionInfo, boolean isTv, IUpdateDialogView iUpdateDialogView) {
        this.activity = activity;
        this.versionInfo = versionInfo;
        this.isTv = isTv;
        this.iUpdateDialogView = iUpdateDialogView;
    }


    /**
     * 获取升级,下载的contentview
     */
    public IUpdateDialogView getiUpdateDialogView() {
        return iUpdateDialogView;
    }

    private void showToast(String message) {
        if (activity != null && !activity.isFinishing()) {
            ToastUtil.showShort(activity, message);
        }
    }

    @Override
    public void onViewStateChange(int state, VersionInfo info, Exception e) {
        // A finishing activity cannot host dialogs, so every state change is dropped once the
        // activity is gone.
        if (activity != null && !activity.isFinishing()) {
            if (e != null) {
                e.printStackTrace();
                // Error details are always printed, and shown as a toast only when network
                // debugging is enabled.
                if (DebugManager.isIsNetDebug()) {
                    ToastUtil.showShort(activity, e.getLocalizedMessage());
                }
            }
            // Stored so that a progress dialog created later, including one created from
            // onProgressUpdate, receives the newest version info.
            this.versionInfo = info;
            // state codes are reported by UpdateManagerV2
            switch (state) {
                // Code 2 builds the install dialog and calls installApk only the first time; later
                // code-2 events just show the cached dialog again.
                case 2:
                    if (installDialog == null) {
                        installDialog = new UpdateInstallDialog(activity, isTv, info);
                        UpdateManagerV2.getInstance(activity).installApk(activity);
                    }
                    installDialog.show();
                    break;
                case 3:
                    // The update dialog is cached, but it is refreshed with the info from each
                    // event through showDialog.
                    if (updateDialog == null) {
                        updateDialog = new UpdateDialog(activity, isTv);
                    }
                    updateDialog.showDialog(info);
                    break;
                case 4:
                    // Codes 4 and 6 share one progress dialog instance, which switches between its
                    // progress mode and its patch-check mode.
                    if (progressDialog == null) {
                        progressDialog = new UpdateProgressDialog(activity, isTv, versionInfo, iUpdateDialogView);
                    }
                    progressDialog.showProgressDialog();
                    break;
                case 5:
                    // Codes 5 and 7 dismiss the dialog and drop the reference, so the next
                    // progress event builds a new dialog with the current versionInfo.
                    if (progressDialog != null) {
                        progressDialog.dismissProgressDialog();
                        progressDialog = null;
                    }
                    break;
                case 6:
                    if (progressDialog == null) {
                        progressDialog = new UpdateProgressDialog(activity, isTv, versionInfo, iUpdateDialogView);
                    }
                    progressDialog.showPatchDialog();
                    break;
                case 7:
                    if (progressDialog != null) {
                        progressDialog.dismissProgressDialog();
                        progressDialog = null;
                    }
                    break;
                case 8:
                    // Codes 8 to 12 only show a toast, through showToast, which checks the
                    // activity again.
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
                default:
                    break;
            }
        }
    }


    @Override
    public boolean checkSign() {
        return UpdatePackageSignUtils.checkSign(activity);
    }

    @Override
    public void onProgressUpdate(long currentSize, long totalSize) {
        if (activity != null && !activity.isFinishing()) {
            // Progress can arrive without an earlier code 4, so the dialog is created here if
            // needed and switched back to progress mode before the values are filled in. The long
            // sizes are narrowed to int.
            if (progressDialog == null) {
                progressDialog = new UpdateProgressDialog(activity, isTv, versionInfo, iUpdateDialogView);
            }
            progressDialog.showProgressDialog();
            progressDialog.updateDialogProgress((int) currentSize, (int) totalSize);
        }
    }


    /**
     * Order matters: the dialogs are dismissed and released before the manager is told to drop
     * this listener and reset its view state.
     */
    public void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismissProgressDialog();
        }
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
        if (installDialog != null && installDialog.isShowing()) {
            installDialog.dismiss();
        }
        progressDialog = null;
        updateDialog = null;
        installDialog = null;
        // Dereferenced without a null check, so the view given to the constructor must be non-null
        // when onDestroy runs.
        iUpdateDialogView.onDestroy();
        UpdateManagerV2.getInstance(activity).unRegisterViewListener();
        UpdateManagerV2.getInstance(activity).resetViewState();
    }

}
