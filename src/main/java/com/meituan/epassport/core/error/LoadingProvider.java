/*
 * Wraps one indeterminate progress dialog created in the constructor. showProgress shows or
 * dismisses it only when its current state differs, so repeated calls do nothing. The back key
 * cancels it, but touches outside do not.
 */
package com.meituan.epassport.core.error;

import android.app.ProgressDialog;
import android.content.Context;

import com.meituan.epassport.R;

public class LoadingProvider {

    private ProgressDialog progress;

    public LoadingProvider(Context context) {
        initDialog(context);
    }

    private void initDialog(Context context) {
        progress = new ProgressDialog(context);
        progress.setIndeterminate(true);
        progress.setCancelable(true);
        progress.setCanceledOnTouchOutside(false);
        progress.setMessage(context.getString(R.string.epassport_dialog_loading));
    }

    /**
     * synchronized keeps concurrent calls from both seeing the same isShowing state and acting
     * twice.
     */
    public synchronized void showProgress(boolean show) {
        if (show && !progress.isShowing()) {
            progress.show();
        }
        if (!show && progress.isShowing()) {
            progress.dismiss();
        }
    }
}
