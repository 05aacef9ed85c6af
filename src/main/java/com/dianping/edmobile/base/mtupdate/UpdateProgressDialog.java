/*
 * Dialog for an app update that has two modes on one layout: a download progress mode and a
 * package-check waiting mode. The constructor inflates the layout and wires the buttons;
 * showProgressDialog and showPatchDialog switch modes by toggling view visibility and show the
 * dialog if needed. updateDialogProgress fills the percent text, the megabyte text, the bar and
 * the custom progress view. The cancel button aborts the download through UpdateManagerV2, while
 * the background button only detaches the UI listener so the download can go on without the
 * dialog.
 */
package com.dianping.edmobile.base.mtupdate;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dianping.edmobile.base.R;
import com.dianping.edmobile.base.utils.FocusabeUtil;
import com.meituan.android.uptodate.UpdateManagerV2;
import com.meituan.android.uptodate.model.VersionInfo;

public class UpdateProgressDialog extends UpdateBaseDialog {
    private Context context;
    private VersionInfo versionInfo;
    /**
     * Custom view that follows the progress bar; updateDialogProgress replaces it with the view
     * found in the layout, and dismissProgressDialog cancels its foot timer.
     */
    private IUpdateDialogView personDialogView;
    private TextView titleView;
    private TextView downBackground;
    private TextView percentView;
    private ProgressBar patchLoadingView;
    private LinearLayout progressLoadingView;

    public UpdateProgressDialog(Context context, boolean isTV, VersionInfo versionInfo, IUpdateDialogView view) {
        super(context, isTV, R.style.updateDialog);
        this.context = context;
        this.versionInfo = versionInfo;
        personDialogView = view;
        setContentView(R.layout.update_download_layout);
        initView();
    }


    private void initView() {
        patchLoadingView = (ProgressBar) findViewById(R.id.patch_loading);
        progressLoadingView = (LinearLayout) findViewById(R.id.progress_container);
        titleView = (TextView) findViewById(R.id.title);
        percentView = (TextView) findViewById(R.id.percent_data);
        downBackground = (TextView) findViewById(R.id.btn_download_in_bg);
        // Neither the back key nor an outside touch closes the dialog, so it closes through its
        // buttons or an explicit dismiss call.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // A forced update (forceupdate == 1) hides cancel so the download cannot be aborted from
        // here; a null versionInfo keeps cancel visible.
        if (versionInfo != null && versionInfo.forceupdate == 1) {
            findViewById(R.id.btn_cancle).setVisibility(View.GONE);
        } else {
            findViewById(R.id.btn_cancle).setVisibility(View.VISIBLE);
        }
        FocusabeUtil.setBtnFocusedBg((TextView) findViewById(R.id.btn_cancle));
        FocusabeUtil.setBtnFocusedBg((TextView) findViewById(R.id.btn_download_in_bg));

        findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the download in the manager first, then dismisses through
                // dismissProgressDialog so the person view's timer is also cancelled.
                UpdateManagerV2.getInstance(getContext()).cancel();
                dismissProgressDialog();
            }
        });

        findViewById(R.id.btn_download_in_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unregisters the view listener so later progress callbacks no longer reach this
                // dialog, then hides it while the download keeps running.
                UpdateManagerV2.getInstance(getContext()).unRegisterViewListener();
                UpdateProgressDialog.this.dismiss();
            }
        });
    }

    public void showProgressDialog() {
        titleView.setText(R.string.downloading);
        downBackground.setText(R.string.background_download);
        percentView.setVisibility(View.VISIBLE);
        progressLoadingView.setVisibility(View.VISIBLE);
        patchLoadingView.setVisibility(View.GONE);
        // Guarded so that repeated progress callbacks, which call this each time, do not call
        // show() again on a visible dialog.
        if (!isShowing()) {
            show();
        }

    }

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

    public void updateDialogProgress(int current, int total) {
        int currentProgress = current;
        int currentTotalProgress = total;
        // Clamps both values to be non-negative and the current value to at most the total; for
        // example current 150 with total 100 becomes 100, giving 100%.
        if (currentProgress < 0) {
            currentProgress = 0;
        }
        if (currentTotalProgress < 0) {
            currentTotalProgress = 0;
        }
        if (currentProgress > currentTotalProgress) {
            currentProgress = currentTotalProgress;
        }
        int percent = 0;
        // A total of zero leaves percent at 0 and avoids dividing by zero. For example, 5242880 of
        // 10485760 bytes gives 0.5 * 100 = 50.
        if (currentTotalProgress > 0) {
            percent = (int) ((float) currentProgress / (float) currentTotalProgress * 100);
        }
        // Converts bytes to megabytes (divides by 1024 twice); with the numbers above this gives
        // 5.0 of 10.0.
        float totalProgress = (float) currentTotalProgress * 1.0f / 1024 / 1024;
        float currentShow = (float) currentProgress * 1.0f / 1024 / 1024;
        // Rounds to two decimals: Math.round(x * 100) is cast to float before dividing by 100, so
        // the fraction is kept; the text then reads "5.0M/10.0M".
        currentShow = (float) Math.round(currentShow * 100) / 100;
        totalProgress = (float) Math.round(totalProgress * 100) / 100;

        ((TextView) findViewById(R.id.percent_count)).setText(percent + "%");
        ((TextView) findViewById(R.id.percent_data)).setText(String.format("%sM/%sM", currentShow, totalProgress));

        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress);
        // The bar's pixel width lets the custom view place itself along the bar; getWidth is 0
        // until the bar has been laid out.
        int maxWidth = progressBar.getWidth();
        personDialogView = (IUpdateDialogView) findViewById(R.id.meituan_person);
        progressBar.setProgress(percent);
        personDialogView.setProcess(percent, maxWidth);
    }

    public void dismissProgressDialog() {

        // Does nothing while hidden; when showing, the person view's timer is stopped before the
        // dialog is dismissed.
        if (this.isShowing()) {
            if (personDialogView != null) {
                personDialogView.cancelFootTimer();
            }
            dismiss();
        }
    }

}
