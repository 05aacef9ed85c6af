/*
 * Shows a two-button dialog saying the current phone is bound to another account. The title and
 * button texts come from EpassportTextUtils.getI18nText, with string resources as fallbacks. The
 * body comes from the "content" argument. RxView wires button clicks in onShow and forwards them
 * to an optional OnDialogButtonClickListener. onDestroy unsubscribes the click subscriptions.
 */
package com.meituan.epassport.manage.bindphone;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.jakewharton.rxbinding.view.RxView;
import com.meituan.epassport.dialog.SimpleDialogFragment;
import com.meituan.epassport.base.utils.EpassportTextUtils;
import com.meituan.epassport.base.utils.StringUtils;
import com.meituan.epassport.manage.R;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class EPassportAlreadyBindPhoneDialog extends SimpleDialogFragment implements DialogInterface.OnShowListener {

    private CompositeSubscription mSubscription;
    private OnDialogButtonClickListener listener;

    public EPassportAlreadyBindPhoneDialog() {
        mSubscription = new CompositeSubscription();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced, so the caller must set an arguments bundle before the
        // dialog is created.
        setBuilder(new Builder()
                .setTitle(EpassportTextUtils.getI18nText("ep_sdk_current_phone_bound_to_another_account", StringUtils.getString(R.string.epassport_bind_phone_alert_dialog_title)))
                .setContent(getArguments().getString("content"))
                .setLeftBtnText(EpassportTextUtils.getI18nText("ep_sdk_cancel", StringUtils.getString(R.string.epassport_dialog_cancel)))
                .setRightBtnText(EpassportTextUtils.getI18nText("ep_sdk_bind_current_account", StringUtils.getString(R.string.epassport_bind_phone_alert_dialog_bind))));

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The click subscriptions are made in onShow, so they start only once the dialog is shown.
        getDialog().setOnShowListener(this);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Confirm calls only the listener and does not dismiss; closing is left to the listener.
        Subscription subscription = RxView.clicks(getRightBtn()).share()
                .subscribe(aVoid -> {
                    if (listener != null) {
                        listener.onConfirm();
                    }
                });
        mSubscription.add(subscription);

        // Cancel notifies the listener, if any, and then always dismisses, even without a
        // listener.
        subscription = RxView.clicks(getLeftBtn())
                .subscribe(aVoid -> {
                    if (listener != null) {
                        listener.onCancel();
                    }
                    dismissAllowingStateLoss();
                });
        mSubscription.add(subscription);
    }

    public void setListener(OnDialogButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After unsubscribe the composite is finished, so this dialog instance cannot register new
        // click subscriptions.
        mSubscription.unsubscribe();
    }

    /**
     * onConfirm answers the right button and onCancel the left one, called just before dismissal.
     */
    public interface OnDialogButtonClickListener {
        void onConfirm();

        void onCancel();
    }
}
