/*
 * Dialog announcing an app update, built from the VersionInfo given to the constructor. It shows
 * the version name in the title and the change log as body text. Its update button starts the
 * download through the update manager, passing the device UUID.
 */
package com.dianping.horai.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Window;
import android.widget.TextView;

import com.dianping.horai.R;
import com.dianping.horai.base.manager.UUidManager;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.meituan.android.uptodate.UpdateManagerV2;
import com.meituan.android.uptodate.model.VersionInfo;

public class UpdateAppDialog extends Dialog {
    private VersionInfo versionInfo;
    private TextView updateNowBtn, titleTextView, contentTextView;

    public UpdateAppDialog(@NonNull Context context, VersionInfo versionInfo) {
        super(context);
        this.versionInfo = versionInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside the dialog does not close it.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_update_app_layout);
        titleTextView = findViewById(R.id.titleTextView);
        titleTextView.setText("新版本更新 V" + versionInfo.versionname);
        contentTextView = findViewById(R.id.contentTextView);
        contentTextView.setText(versionInfo.changeLog);
        updateNowBtn = findViewById(R.id.updateNowBtn);
        // The click starts the download with the application context from CommonUtilsKt.app(); the
        // dialog itself is not dismissed here.
        updateNowBtn.setOnClickListener(v -> UpdateManagerV2.getInstance(CommonUtilsKt.app()).download(false, UUidManager.INSTANCE.getUuid()));
    }
}
