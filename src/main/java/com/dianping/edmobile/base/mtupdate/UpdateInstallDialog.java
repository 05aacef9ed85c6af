/*
 * Dialog asking whether to install a downloaded update. OK calls installApk, and either button
 * dismisses the dialog. For forceupdate 1 the cancel button is hidden and back or an outside touch
 * cannot close the dialog; otherwise the cancel button is visible. A null versionInfo is treated
 * as not forced.
 */
package com.dianping.edmobile.base.mtupdate;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dianping.edmobile.base.R;
import com.dianping.edmobile.base.utils.FocusabeUtil;
import com.meituan.android.uptodate.UpdateManagerV2;
import com.meituan.android.uptodate.model.VersionInfo;

public class UpdateInstallDialog extends UpdateBaseDialog implements View.OnClickListener {
    /**
     * Same context that the base class keeps in mContext; installApk uses this one.
     */
    private Context context;
    private VersionInfo versionInfo;

    public UpdateInstallDialog(Context context, boolean isTV, VersionInfo versionInfo) {
        super(context, isTV, R.style.updateDialog);
        this.context = context;
        this.versionInfo = versionInfo;
        setContentView(R.layout.update_dialog_install_tip);
        initView();
    }

    private void initView() {
        if (versionInfo != null && versionInfo.forceupdate == 1) {
            setCancelable(false);
            setCanceledOnTouchOutside(false);
            findViewById(R.id.btn_cancle).setVisibility(View.GONE);
        } else {
            findViewById(R.id.btn_cancle).setVisibility(View.VISIBLE);
        }

        FocusabeUtil.setBtnFocusedBg((TextView) findViewById(R.id.btn_cancle));
        FocusabeUtil.setBtnFocusedBg((TextView) findViewById(R.id.btn_ok));

        findViewById(R.id.btn_cancle).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Install is requested before dismissing. Any other clicked view, meaning the cancel
        // button, only dismisses.
        if (v.getId() == R.id.btn_ok) {
            UpdateManagerV2.getInstance(context).installApk(context);
        }
        dismiss();
    }
}
