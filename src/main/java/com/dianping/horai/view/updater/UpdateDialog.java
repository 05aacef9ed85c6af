/*
 * Shows the new-version prompt with a title, an HTML change log and buttons whose behaviour
 * depends on the app channel and the forced-update flag. In channels that allow downloading, OK
 * starts a download through UpdateManagerV2 and cancelling may start a background one; other
 * channels only inform. In a download channel, showing also starts a 60-second countdown on the
 * cancel button that closes the dialog unless the update is forced. dismiss always stops that
 * countdown before closing.
 */
package com.dianping.horai.view.updater;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.dianping.horai.R;
import com.dianping.horai.base.manager.UUidManager;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.meituan.android.uptodate.UpdateManagerV2;
import com.meituan.android.uptodate.model.VersionInfo;
import com.meituan.android.uptodate.util.UpdateFileUtils;
import com.sankuai.common.utils.Utils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class UpdateDialog extends UpdateBaseDialog {

    private TextView btnCancel;
    private TextView btnOk;
    private TextView tipTextView;
    /**
     * Subscription for the auto-close countdown; it is set only when show runs in a download
     * channel and is disposed by cancelCountDown.
     */
    private Disposable countDownDisposable;

    public UpdateDialog(Context context) {
        super(context, R.style.UpdateDialog);
        setContentView(R.layout.dialog_update_default);
    }

    /**
     * Null info is ignored. Views are looked up and listeners reassigned on every call, so one
     * instance can be reused for later version info, as UpdateView does.
     */
    public void showDialog(VersionInfo info) {
        if (info == null) {
            return;
        }
        TextView tvTitle = (TextView) findViewById(R.id.title_update);
        tvTitle.setText(String.format(
                "%s V%s",
                mContext.getResources().getString(R.string.update),
                info.versionname));
        View contentView = findViewById(R.id.content);
        // A null or empty change log yields empty text; otherwise the HTML is rendered as styled
        // text.
        if (contentView instanceof TextView) {
            ((TextView) contentView).setText(TextUtils.isEmpty(info.changeLog) ? "" : Html.fromHtml(info.changeLog));
        }
        btnCancel = ((TextView) findViewById(R.id.btn_cancel));
        btnOk = ((TextView) findViewById(R.id.btn_ok));
        tipTextView = ((TextView) findViewById(R.id.tip_textview));
        // Channels listed in Const.chanelsNOTDownload get no download buttons and see the tip text
        // instead.
        if (supportUpdateDownload()) {
            // With forceupdate equal to 1, cancel is hidden and back or outside touches do
            // nothing, so OK is the only way out.
            if (info.forceupdate == 1) {
                setCanceledOnTouchOutside(false);
                btnCancel.setEnabled(false);
                btnCancel.setVisibility(View.GONE);
                setCancelable(false);
            } else {
                setCanceledOnTouchOutside(true);
                btnCancel.setEnabled(true);
                setCancelable(true);
                btnCancel.setVisibility(View.VISIBLE);
            }

            // Dismisses first, which stops the countdown, then starts a background download only
            // in an auto-download channel on Wi-Fi with valid external storage.
            btnCancel.setOnClickListener(view -> {
                this.dismiss();
                if (UpdateDialog.this.supportSilentDownload()) {
                    UpdateManagerV2.getInstance(UpdateDialog.this.getContext())
                            .download(true, UUidManager.INSTANCE.getUUid());
                }
            });

            // Replaces the base class cancel listener, so a back press or outside touch takes the
            // same silent-download path as the cancel button.
            setOnCancelListener(dialog -> {
                if (UpdateDialog.this.supportSilentDownload()) {
                    UpdateManagerV2.getInstance(UpdateDialog.this.getContext())
                            .download(true, UUidManager.INSTANCE.getUUid());
                }
            });

            // OK passes false as the first download argument, unlike the true passed on both
            // cancel paths.
            btnOk.setOnClickListener(view -> {
                this.dismiss();
                UpdateManagerV2.getInstance(UpdateDialog.this.getContext())
                        .download(false, UUidManager.INSTANCE.getUUid());
            });
            tipTextView.setVisibility(View.GONE);
        } else {
            btnCancel.setVisibility(View.GONE);
            tipTextView.setVisibility(View.VISIBLE);
            // With forceupdate 1 in a non-download channel, both buttons are gone and cancelling
            // is disabled, so the dialog cannot be closed from its own UI.
            if (info.forceupdate == 1) {
                setCanceledOnTouchOutside(false);
                btnOk.setEnabled(false);
                btnOk.setVisibility(View.GONE);
                setCancelable(false);
            } else {
                setCanceledOnTouchOutside(true);
                btnOk.setEnabled(true);
                setCancelable(true);
                btnOk.setVisibility(View.VISIBLE);
                // When the update is not forced, OK only closes the dialog.
                btnOk.setOnClickListener(view -> dismiss());
            }
        }

        // Showing is skipped when the dialog is already visible, so repeated calls only refresh
        // its content.
        if (!this.isShowing()) {
            show();
        }
    }

    @Override
    public void show() {
        super.show();
        if (supportUpdateDownload()) {
            // interval emits 0 to 59, one per second starting at once, and 60 - aLong turns that
            // into 60 down to 1 on the cancel button. Completion follows the 60th tick, about 59
            // seconds in.
            countDownDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                    .take(60)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aLong -> updateButtonClose(60 - aLong), Throwable::printStackTrace,
                            () -> {
                                // Auto-dismisses only while the cancel button is visible, so a
                                // forced update stays open after the countdown ends.
                                if (btnCancel == null || btnCancel.getVisibility() == View.VISIBLE) {
                                    dismiss();
                                }
                            });
        }
    }

    private void updateButtonClose(long second) {
        try {
            SpannableString text =
                    new SpannableString(getContext().getString(R.string.auto_close, second));
            // The span starts after the length of "关闭\n" (3 characters), so the formatted
            // auto_close text past that point, which holds the seconds, is drawn at 75% size.
            text.setSpan(new RelativeSizeSpan(0.75f), "关闭\n".length(), text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            btnCancel.setText(text);
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    /**
     * Acts only while the subscription is live, restoring the cancel label; calling it again after
     * disposal does nothing.
     */
    public void cancelCountDown() {
        try {
            if (countDownDisposable != null && !countDownDisposable.isDisposed()) {
                countDownDisposable.dispose();
                btnCancel.setText("取消");
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        cancelCountDown();
        super.dismiss();
    }

    /**
     * True only when the channel is not in chanelsDonotAutoDownload and the device is on Wi-Fi
     * with valid external storage; for example, channel "market" always gives false.
     */
    private boolean supportSilentDownload() {
        String channel = CommonUtilsKt.getChannel(CommonUtilsKt.app());

        if (!Const.chanelsDonotAutoDownload.contains(channel)) {
            boolean isWifi = Utils.isNetworkWifi(getContext());
            boolean validExternalStorage = UpdateFileUtils.isValidExternalStorage();
            if (isWifi && validExternalStorage) {
                return true;
            }
        }

        return false;
    }

    /**
     * Uses the same channel test as UpdateView.supportUpdateDownload, so the two decide the same
     * way for the same channel.
     */
    private boolean supportUpdateDownload() {
        String channel = CommonUtilsKt.getChannel(CommonUtilsKt.app());
        return !Const.chanelsNOTDownload.contains(channel);
    }
}
