// Stand-in for the older EPassport SDK's dialog that runs a request (result T) and hands what it produced (U) to the listener of whoever opened it.
package com.meituan.epassport.core.basis;

import android.app.ProgressDialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

public abstract class SimpleDialogFragment<T, U> extends DialogFragment implements ViewControllerOwner<T> {

    protected DialogListener<U> dialogListener;
    private ProgressDialog progress;

    public void setDialogListener(DialogListener<U> dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public FragmentManager getOwnerFragmentManager() {
        return getChildFragmentManager();
    }

    @Override
    public void addControllerView(View controllerView) {
        if (getView() instanceof ViewGroup) {
            ((ViewGroup) getView()).addView(controllerView);
        }
    }

    @Override
    public void showLoading() {
        if (getActivity() == null) {
            return;
        }
        if (progress == null) {
            progress = new ProgressDialog(getActivity());
            progress.setIndeterminate(true);
            progress.setCanceledOnTouchOutside(false);
        }
        if (!progress.isShowing()) {
            progress.show();
        }
    }

    @Override
    public void dismissLoading() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    public interface DialogListener<U> {
        void onChanged(U result);
    }
}
