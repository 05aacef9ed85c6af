/*
 * Dialog offering a new version. showDialog fills the title and change log from VersionInfo, sets
 * cancellability by the forced-update flag, wires the buttons, and shows itself if it is not
 * already showing. Confirm starts a foreground download with download(false, ...). The cancel
 * button, back key or outside touch may start a background download with download(true, ...) when
 * supportSilentDownload allows it.
 */
package com.dianping.edmobile.base.mtupdate;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dianping.edmobile.base.R;
import com.dianping.edmobile.base.app.EdMobileAppCompat;
import com.dianping.edmobile.base.utils.FocusabeUtil;
import com.meituan.android.uptodate.UpdateManagerV2;
import com.meituan.android.uptodate.model.VersionInfo;
import com.meituan.android.uptodate.util.UpdateFileUtils;
import com.meituan.uuid.GetUUID;
import com.sankuai.common.utils.Utils;

import java.util.Arrays;
import java.util.List;

public class UpdateDialog extends UpdateBaseDialog {

    /**
     * Channels that never get a background download; matching is by exact string.
     */
    private static final List<String> chanelsDonotAutoDownload = Arrays.asList("cmcc", "market");

    /**
     * The layout is set here so that findViewById works in showDialog.
     */
    public UpdateDialog(Context context, boolean isTV) {
        super(context, isTV, R.style.updateDialog);
        setContentView(R.layout.update_dialog_default);
    }

    public void showDialog(VersionInfo info) {
        if (info == null) {
            return;
        }
        ((TextView) findViewById(R.id.title_update)).setText(String.format("%s%s", mContext.getResources().getString(R.string.update), info.versionname));
        View content = findViewById(R.id.content);
        // The content view may not be a TextView in every layout. The change log is parsed as
        // HTML, and an empty one gives blank text.
        if (content instanceof TextView) {
            ((TextView) findViewById(R.id.content)).setText(TextUtils.isEmpty(info.changeLog) ? "" : Html.fromHtml(info.changeLog));
        }
        FocusabeUtil.setBtnFocusedBg((TextView) findViewById(R.id.btn_cancle));
        FocusabeUtil.setBtnFocusedBg((TextView) findViewById(R.id.btn_ok));

        TextView btn_cancle = ((TextView) findViewById(R.id.btn_cancle));

        // Only forceupdate 1 hides the cancel button and blocks back and outside touch; every
        // other value leaves the dialog cancelable.
        if (info.forceupdate == 1) {//强制更新的dialog不能取消
            setCanceledOnTouchOutside(false);
            btn_cancle.setEnabled(false);
            btn_cancle.setVisibility(View.GONE);
            setCancelable(false);
        } else {
            setCanceledOnTouchOutside(true);
            btn_cancle.setEnabled(true);
            setCancelable(true);
            btn_cancle.setVisibility(View.VISIBLE);
        }

        // Plain dismiss does not fire the cancel listener, so this path and the one below never
        // both request a download for the same close.
        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (supportSilentDownload()) {
                    UpdateManagerV2.getInstance(getContext())
                            .download(true, GetUUID.getInstance().getUUID(getContext()));
                }
            }
        });

        // Replaces the listener the base constructor registered; it runs when the back key or an
        // outside touch cancels the dialog.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (supportSilentDownload()) {
                    UpdateManagerV2.getInstance(getContext())
                            .download(true, GetUUID.getInstance().getUUID(getContext()));
                }
            }
        });

        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                // Starts a foreground download regardless of network or storage.
                UpdateManagerV2.getInstance(getContext()).download(false, GetUUID.getInstance().getUUID(getContext()));
            }
        });

        // Avoids a second show when showDialog is called again; the base show still checks that
        // the activity is valid.
        if (!isShowing()) {
            show();
        }
    }

    /**
     * Example: channel "market" always gives false. Any other channel gives true only on Wi-Fi
     * with valid external storage; without Wi-Fi it gives false.
     */
    private boolean supportSilentDownload() {
        String channel = EdMobileAppCompat.getEnvironment().getBaseConfig().getAppChannel();
        if (!chanelsDonotAutoDownload.contains(channel)) {
            boolean isWifi = Utils.isNetworkWifi(getContext());
            boolean isExtMemoryValid = UpdateFileUtils.isValidExternalStorage();
            if (isWifi && isExtMemoryValid) {//有wifi优先后台下载
                return true;
            }
        }
        return false;
    }
}
