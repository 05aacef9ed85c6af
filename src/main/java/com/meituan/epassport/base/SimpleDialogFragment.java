package com.meituan.epassport.base;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Dialog that runs a request (result type T) and hands what it produced (type U) to the
 * listener set by whoever opened it.
 */
public abstract class SimpleDialogFragment<T, U> extends DialogFragment implements ViewControllerOwner<T> {

    protected DialogListener<U> dialogListener;
    private LoadingProvider loadingProvider;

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
        if (loadingProvider == null) {
            loadingProvider = new LoadingProvider(getActivity());
        }
        loadingProvider.showProgress(true);
    }

    @Override
    public void dismissLoading() {
        if (loadingProvider != null) {
            loadingProvider.showProgress(false);
        }
    }

    /** Receives what the dialog produced. */
    public interface DialogListener<U> {
        void onChanged(U result);
    }
}
