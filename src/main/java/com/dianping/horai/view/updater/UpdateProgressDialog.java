/*
 * Download progress dialog with two modes that share one layout: a percentage bar with downloaded
 * and total megabytes, and a patch loading indicator with its own title. Its buttons either cancel
 * the download through UpdateManagerV2 or close the dialog after detaching the view listener.
 * UpdateView creates it and drives it through showProgressDialog, showPatchDialog,
 * updateDialogProgress and dismissProgressDialog.
 */
package com.dianping.horai.view.updater;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dianping.horai.R;
import com.meituan.android.uptodate.UpdateManagerV2;
import com.meituan.android.uptodate.model.VersionInfo;

public class UpdateProgressDialog extends UpdateBaseDialog {

    private TextView titleView;
    private TextView percentView;
    private ProgressBar patchLoadingView;
    private LinearLayout progressLoadingView;
    private TextView downBackground;

    private VersionInfo versionInfo;

    public UpdateProgressDialog(Context context, VersionInfo versionInfo) {
        super(context, R.style.UpdateDialog);
        this.versionInfo = versionInfo;
        setContentView(R.layout.dialog_update_download_layout);
        initView();
    }

    private void initView() {
        patchLoadingView = (ProgressBar) findViewById(R.id.patch_loading);
        progressLoadingView = (LinearLayout) findViewById(R.id.progress_container);
        titleView = (TextView) findViewById(R.id.title);
        percentView = (TextView) findViewById(R.id.percent_data);
        downBackground = ((TextView) findViewById(R.id.btn_download_in_bg));

        // Back and outside touches never close this dialog, even for optional updates; only its
        // buttons or its owner can.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        if (versionInfo != null && versionInfo.forceupdate == 1) {
            findViewById(R.id.btn_cancle).setVisibility(View.GONE);
        } else {
            findViewById(R.id.btn_cancle).setVisibility(View.VISIBLE);
        }

        // Cancel stops the download in the manager, then closes the dialog if it is visible.
        findViewById(R.id.btn_cancle).setOnClickListener(view -> {
            UpdateManagerV2.getInstance(getContext()).cancel();
            dismissProgressDialog();
        });

        // Closes the dialog without cancelling the download; the registered view listener is first
        // removed from the manager.
        findViewById(R.id.btn_download_in_bg).setOnClickListener(view -> {
            UpdateManagerV2.getInstance(getContext()).unRegisterViewListener();
            dismiss();
        });
    }

    /**
     * Switches to progress mode by showing the percent and the bar and hiding the patch indicator.
     * It is called on every progress update, where the isShowing check avoids showing again.
     */
    public void showProgressDialog() {
        titleView.setText(R.string.downloading);
        downBackground.setText(R.string.background_download);
        percentView.setVisibility(View.VISIBLE);
        progressLoadingView.setVisibility(View.VISIBLE);
        patchLoadingView.setVisibility(View.GONE);
        if (!isShowing()) {
            show();
        }
    }

    /**
     * Switches to patch mode by hiding the percent and the bar and showing the patch indicator.
     */
    public void showPatchDialog() {
        titleView.setText(R.string.checkapkfile);
        downBackground.setText(R.string.bg_checkapkfile);
        percentView.setVisibility(View.GONE);
        progressLoadingView.setVisibility(View.GONE);
        patchLoadingView.setVisibility(View.VISIBLE);
        if (!isShowing()) {
            show();
        }
    }

    /**
     * Clamps the inputs first: negative values become 0 and progress above max becomes max. For
     * example, 5242880 of 20971520 bytes gives "25%" and "5.0M/20.0M", while max 0 gives "0%" and
     * "0.0M/0.0M".
     */
    public void updateDialogProgress(int progress, int max) {
        if (progress < 0) {
            progress = 0;
        }

        if (max < 0) {
            max = 0;
        }

        if (progress > max) {
            progress = max;
        }

        // Float division avoids integer truncation to 0; the cast then truncates the result, so
        // 99.9 shows as 99.
        int percent = max > 0 ? (int) ((float) progress / (float) max * 100F) : 0;
        float download = (float) progress * 1.0F / 1024.0F / 1024.0F;
        float total = (float) max * 1.0F / 1024.0F / 1024.0F;
        // Rounds the megabytes to two decimals, so 1.23456 becomes 1.23.
        float downloadMsize = Math.round(download * 100.0F) / 100.0F;
        float totalMsize = Math.round(total * 100.0F) / 100.0F;

        ((TextView) findViewById(R.id.percent_count)).setText((new StringBuilder()).append(percent).append("%").toString());
        ((TextView) findViewById(R.id.percent_data)).setText(String.format("%sM/%sM", downloadMsize, totalMsize));
        ((ProgressBar) findViewById(R.id.progress)).setProgress(percent);
    }

    public void dismissProgressDialog() {
        if (isShowing()) {
            dismiss();
        }
    }
}
