/*
 * Builds an AlertDialog around a layout supplied by a subclass, and hands the inflated view to
 * initView before the dialog is created. Showing first removes any pending instance of this
 * fragment, and it does nothing when the manager is destroyed. Dismissing notifies an optional
 * completion callback before closing without state-loss checks. Subclasses also get a main-thread
 * runner and a single reusable progress dialog.
 */
package com.dianping.horai.base.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public abstract class HoraiBaseDialogFragment extends DialogFragment {

    private ProgressDialog mDialog;
    private Handler mUiHandler;
    protected OnInfoCallback onInfoCallback;

    protected abstract int layout();

    protected abstract void initView(View rootView);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // onCreateDialog has already built the dialog at this point, so the title feature is
        // requested on that window, and view creation is left to the superclass.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle saveInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        int view_id = layout();
        // Inflating with a null parent drops the root's layout params, and the AlertDialog becomes
        // the container.
        View view = getActivity().getLayoutInflater().inflate(view_id, null);
        builder.setView(view);
        // initView runs before create(), so subclasses should only touch views inside the inflated
        // layout, not the dialog window.
        initView(view);
        return builder.create();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if (manager.isDestroyed()){
            return;
        }
        try {
            // The instance is removed first and shown only when it is neither added, visible nor
            // removing, so the same fragment is not added twice. Any exception is printed and the
            // show is dropped.
            manager.beginTransaction().remove(this).commit();
            if (!isAdded() && !isVisible() && !isRemoving()) {
                super.show(manager, tag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show(FragmentManager manager) {
        show(manager, getClass().getSimpleName());
    }

    public void show(FragmentManager manager, OnInfoCallback onInfoCallback) {
        this.onInfoCallback = onInfoCallback;
        show(manager, getClass().getSimpleName());
    }

    @Override
    public void dismiss() {
        // The callback fires on every dismiss call, even if the dialog was never shown.
        if(onInfoCallback != null) {
            onInfoCallback.onComplete();
        }
        // Allowing state loss keeps dismissal from throwing after the host has saved its state.
        super.dismissAllowingStateLoss();
    }

    private Handler getUIHandler() {
        if(mUiHandler == null) {
            mUiHandler = new Handler(Looper.getMainLooper());
        }
        return mUiHandler;
    }

    public void runOnUIThread(final Runnable runnable) {
        // On the main looper the runnable runs at once; otherwise it is posted to the lazily
        // created main-thread handler.
        if(Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            getUIHandler().post(runnable);
        }
    }

    protected void showProgressDialog(String message) {
        if (TextUtils.isEmpty(message)) {
            message = "载入中...";
        }
        // Any showing progress dialog is closed first, so one instance is reused and only its
        // message changes.
        dismissProgressDialog();
        if (mDialog == null) {
            mDialog = new ProgressDialog(getActivity());
            mDialog.setCanceledOnTouchOutside(false);
        }
        mDialog.setMessage(message);
        try {
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void dismissProgressDialog() {
        // Dismissal is skipped once the fragment has no activity or is not added.
        if (mDialog != null && getActivity() != null && isAdded()) {
            try {
                mDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface OnInfoCallback {
        void onComplete();
    }
}
