/*
 * A bind-phone alert with fixed title and button labels, whose message comes from the "content"
 * argument. Once the dialog is shown, it replaces the base button handling with RxView click
 * streams. Confirm only calls onConfirm, while cancel calls onCancel and then dismisses the
 * dialog. The click subscriptions are released in onDestroy.
 */
package com.meituan.epassport.libcore.modules.bindphone;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.jakewharton.rxbinding.view.RxView;
import com.meituan.epassport.R;
import com.meituan.epassport.dialog.SimpleDialogFragment;

import rx.subscriptions.CompositeSubscription;

public class EPassportAlreadyBindPhoneDialog extends SimpleDialogFragment implements DialogInterface.OnShowListener {

    /**
     * Not saved, so after recreation it stays null until setListener is called again.
     */
    private OnDialogButtonClickListener listener;

    private CompositeSubscription mSubscription = new CompositeSubscription();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt on every onCreate from the arguments, replacing any builder the base class
        // restored; the fragment therefore needs arguments to be set.
        Builder builder = new Builder()
                .setContent(getArguments().getString("content"))
                .setTitle(getString(R.string.epassport_bind_phone_alert_dialog_title))
                .setLeftBtnText(getString(R.string.epassport_dialog_cancel))
                .setRightBtnText(getString(R.string.epassport_bind_phone_alert_dialog_bind));
        setBuilder(builder);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subscribing waits until the dialog is shown, when both buttons already exist.
        getDialog().setOnShowListener(this);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // RxView.clicks installs its own click listener on the button, which replaces the one the
        // base class set.
        mSubscription.add(RxView.clicks(getRightBtn()).share().subscribe(aVoid -> {
            if (listener != null)
                listener.onConfirm();
        }));
        mSubscription.add(RxView.clicks(getLeftBtn()).subscribe(aVoid -> {
            if (listener != null) {
                listener.onCancel();
            }
            // Cancel always dismisses the dialog, while confirm leaves dismissal to the listener.
            dismissAllowingStateLoss();
        }));
    }

    public void setListener(OnDialogButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the click streams; anything added to the CompositeSubscription after this is
        // unsubscribed at once.
        mSubscription.unsubscribe();
    }

    public interface OnDialogButtonClickListener {

        void onConfirm();

        void onCancel();
    }
}
