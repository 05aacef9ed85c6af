/*
 * Base dialog for the update screens that guards show and dismiss. Showing is skipped unless the
 * context is a live Activity, and exceptions thrown by either call are printed instead of
 * propagated. Subclasses keep the constructor context in mContext and can resize the window.
 */
package com.dianping.horai.view.updater;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

public class UpdateBaseDialog extends Dialog implements DialogInterface.OnCancelListener {
    protected Context mContext;

    public UpdateBaseDialog(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Only this themed constructor registers the dialog as its own cancel listener; a subclass
     * that later calls setOnCancelListener replaces it.
     */
    public UpdateBaseDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        setOnCancelListener(this);
    }

    /**
     * A width or height of zero or less leaves that dimension untouched, so the negative
     * MATCH_PARENT and WRAP_CONTENT constants cannot be applied through this method.
     */
    protected void setDialogSize(int width, int height) {
        if (getWindow() != null) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            if (width > 0) {
                layoutParams.width = width;
            }
            if (height > 0) {
                layoutParams.height = height;
            }
            getWindow().setAttributes(layoutParams);
        }
    }

    @Override
    public void show() {
        if (!isActivityValid()) {
            return;
        }
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isActivityValid() {
        // A plain Context, such as the application context, fails the instanceof test, and the
        // dialog is then never shown.
        return mContext != null && mContext instanceof Activity && !((Activity) mContext).isFinishing();
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
    }
}
