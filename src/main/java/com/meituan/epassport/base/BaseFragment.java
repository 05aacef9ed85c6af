/*
 * Fragment base giving account screens plain toasts, error toasts and a LoadingProvider dialog.
 * The dialog is created lazily and hidden when the view is destroyed, and each call does nothing
 * while the fragment has no activity.
 */
package com.meituan.epassport.base;

import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;

import com.meituan.epassport.base.error.EpassportException;
import com.meituan.epassport.base.error.PassportErrorHandler;
import com.meituan.epassport.base.utils.ToastUtil;

/**
 * Fragment with the toast and the loading dialog that the account screens share.
 */
public class BaseFragment extends Fragment {

    private LoadingProvider loadingProvider;

    public void showToast(String message) {
        if (getActivity() != null) {
            ToastUtil.show(getActivity(), message);
        }
    }

    /**
     * The activity is checked before getString, which needs the fragment to be attached.
     */
    public void showToast(@StringRes int resId) {
        if (getActivity() != null) {
            showToast(getString(resId));
        }
    }

    /** Shows what a failed request should tell the user, if anything. */
    public void showErrorMsg(Throwable throwable) {
        // Only an exception that PassportErrorHandler marks for showing becomes a toast; a null
        // result shows nothing.
        EpassportException exception = PassportErrorHandler.singleInstance().caughtException(throwable);
        if (exception != null && exception.isShow()) {
            showToast(exception.getShowMessage());
        }
    }

    public void showProgress(boolean show) {
        if (getActivity() == null) {
            return;
        }
        // A hide request before any show creates no provider.
        if (loadingProvider == null) {
            if (!show) {
                return;
            }
            loadingProvider = new LoadingProvider(getActivity());
        }
        loadingProvider.showProgress(show);
    }

    @Override
    public void onDestroyView() {
        // Hides any loading dialog before the view goes, so the dialog does not outlive the
        // screen.
        showProgress(false);
        super.onDestroyView();
    }
}
