/*
 * Takes the version info from the intent extra and, when that is missing, from the info
 * UpgradeManager holds. With neither, the activity closes without showing anything; otherwise
 * closing the dialog in any way closes the activity too.
 */
package com.meituan.android.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.meituan.android.uptodate.model.VersionInfo;

/** Shows the upgrade info passed as the "version_info" extra (version name and change log) in a dialog. */
public class UpgradeDialogActivity extends Activity {
    public static final String EXTRA_VERSION_INFO = "version_info";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VersionInfo info = (VersionInfo) getIntent().getSerializableExtra(EXTRA_VERSION_INFO);
        if (info == null) {
            info = UpgradeManager.getInstance().getUpgradeInfo();
        }
        if (info == null) {
            // The return keeps a null info from reaching the dialog builder below.
            finish();
            return;
        }
        // Back press can dismiss only when forceupdate is 0; the OK button dismisses either way,
        // and the dismiss listener then finishes the activity.
        new AlertDialog.Builder(this)
                .setTitle(info.versionname)
                .setMessage(info.changeLog)
                .setCancelable(info.forceupdate == 0)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }
}
