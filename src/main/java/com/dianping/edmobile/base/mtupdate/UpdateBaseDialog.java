/*
 * Base Dialog for update prompts. It keeps its Context and TV flag, registers itself as its own
 * cancel listener, and guards show and dismiss. show does nothing unless the context is an
 * Activity that is not finishing. Exceptions from showing or dismissing are printed instead of
 * thrown.
 */
package com.dianping.edmobile.base.mtupdate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

public class UpdateBaseDialog extends Dialog implements DialogInterface.OnCancelListener {
    protected Context mContext;
    protected boolean isTv;

    public boolean isTv() {
        return isTv;
    }

    public UpdateBaseDialog(final Context context, final boolean isTV, final int styleId) {
        super(context, styleId);
        this.mContext = context;
        this.isTv = isTV;
        this.setOnCancelListener(this);
    }

    /**
     * A width or height of 0 or less leaves that dimension unchanged, so setDialogSize(600, 0)
     * changes only the width. Nothing happens if the dialog has no window.
     */
    protected void setDialogSize(final int width, final int height) {
        if (getWindow() != null) {
            final WindowManager.LayoutParams lParams = getWindow().getAttributes();
            if (width > 0) {
                lParams.width = width;
            }
            if (height > 0) {
                lParams.height = height;
            }
            getWindow().setAttributes(lParams);
        }
    }

    /**
     * Empty default cancel hook. Subclasses can replace it, as UpdateDialog does with
     * setOnCancelListener.
     */
    @Override
    public void onCancel(final DialogInterface dialog) {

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
        // Any context that is not an Activity, such as an application context, counts as invalid,
        // so show silently skips it.
        if (mContext == null || !(mContext instanceof Activity)) {
            return false;
        }

        return !((Activity) mContext).isFinishing();
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
