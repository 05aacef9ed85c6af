/*
 * Prompts the user to install a downloaded update. It shows the change log and an OK button that
 * asks UpdateManagerV2 to install the APK, plus a cancel button that is hidden for forced updates.
 * Both buttons go through onClick, which dismisses the dialog afterwards.
 */
package com.dianping.horai.view.updater;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dianping.horai.R;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.meituan.android.uptodate.UpdateManagerV2;
import com.meituan.android.uptodate.model.VersionInfo;

import java.lang.ref.WeakReference;

public class UpdateInstallDialog extends UpdateBaseDialog implements View.OnClickListener {

    /**
     * Held weakly so the dialog does not keep the activity alive; it is read again at install
     * time.
     */
    private WeakReference<Context> contextWeakRef;

    private VersionInfo versionInfo;

    public UpdateInstallDialog(Context context, VersionInfo versionInfo) {
        super(context, R.style.UpdateDialog);
        contextWeakRef = new WeakReference<Context>(context);
        this.versionInfo = versionInfo;
        setContentView(R.layout.dialog_update_install_layout);
        initView();
    }

    private void initView() {
        // Forced updates disable back and outside dismissal and hide cancel, which leaves OK as
        // the only exit.
        if (versionInfo != null && versionInfo.forceupdate == 1) {
            setCancelable(false);
            setCanceledOnTouchOutside(false);
            findViewById(R.id.btn_cancle).setVisibility(View.GONE);
        } else {
            findViewById(R.id.btn_cancle).setVisibility(View.VISIBLE);
        }
        View contentView = findViewById(R.id.content);
        if (contentView instanceof TextView) {
            ((TextView) contentView).setText(TextUtils.isEmpty(versionInfo.changeLog) ? "" : Html.fromHtml(versionInfo.changeLog));
        }
        findViewById(R.id.btn_cancle).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancle:
                break;
            case R.id.btn_ok:
                // The install uses the activity from the weak reference; if that has been
                // collected, the dialog still closes without installing.
                Context context = contextWeakRef.get();
                if (context != null) {
                    UpdateManagerV2.getInstance(CommonUtilsKt.app()).installApk(context);
                }
                break;
        }
        // Runs for every click, so cancel simply closes the dialog.
        dismiss();
    }

    @Override
    public void show() {
        // Focus is requested before showing, so OK is the focused control when the window appears.
        findViewById(R.id.btn_ok).requestFocus();
        super.show();
    }
}
