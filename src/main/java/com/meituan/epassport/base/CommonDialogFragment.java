package com.meituan.epassport.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;

/**
 * Dialog that covers the whole screen, for account steps shown above the current screen, with a
 * loading dialog of its own.
 */
public class CommonDialogFragment extends DialogFragment {

    private LoadingProvider loadingProvider;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
    }

    public void showLoading() {
        if (getActivity() == null) {
            return;
        }
        if (loadingProvider == null) {
            loadingProvider = new LoadingProvider(getActivity());
        }
        loadingProvider.showProgress(true);
    }

    public void hideLoading() {
        if (loadingProvider != null) {
            loadingProvider.showProgress(false);
        }
    }
}
