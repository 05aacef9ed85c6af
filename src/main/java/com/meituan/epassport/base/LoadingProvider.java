/*
 * Wraps one indeterminate ProgressDialog built in the constructor. showProgress acts only when the
 * requested state differs from the current one, so repeated calls with the same flag do nothing.
 */
package com.meituan.epassport.base;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingProvider {
    private ProgressDialog progress;
    public LoadingProvider(Context context){
        initDialog(context);
    }

    private void initDialog(Context context) {
        progress = new ProgressDialog(context);
        progress.setIndeterminate(true);
        // The back key may cancel the dialog, but a touch outside it does not.
        progress.setCancelable(true);
        progress.setCanceledOnTouchOutside(false);
        progress.setMessage(context.getString(R.string.epassport_dialog_loading));
    }

    public synchronized void showProgress(boolean show) {
        if (show && !this.progress.isShowing()) {
            this.progress.show();
        }

        if (!show && this.progress.isShowing()) {
            this.progress.dismiss();
        }

    }

}
