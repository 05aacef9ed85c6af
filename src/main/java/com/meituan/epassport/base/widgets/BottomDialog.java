/*
 * A bottom-anchored dialog with three choices: forgot password, forgot account and password, and
 * cancel. onCreate inflates the layout, binds the three labels, sets localized text through
 * EpassportTextUtils with string resources as fallback, wires the clicks, and pins the window to
 * the bottom at full width. Each "forgot" click asks the optional OnActionClickListener first; if
 * it returns true the dialog just closes. Otherwise the manager from ManagerHelper starts
 * forgetPassword, with 1 or 2 depending on the row, and then the dialog closes. showExternal and
 * dismissExternal only act when the showing state calls for it.
 */
package com.meituan.epassport.base.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.meituan.epassport.base.R;
import com.meituan.epassport.base.manage.ManagerHelper;
import com.meituan.epassport.base.utils.EpassportTextUtils;
import com.meituan.epassport.base.utils.StringUtils;
import com.meituan.epassport.base.utils.ViewUtils;

public class BottomDialog extends Dialog {

    private TextView forgetPasswordTextView;
    private TextView forgetAccountAndPasswordTextView;
    private TextView cancelTextView;

    /**
     * Optional hook; when null, every "forgot" click takes the default forgetPassword path.
     */
    private OnActionClickListener mOnActionClickListener;

    public BottomDialog(@NonNull Context context) {
        super(context);
    }

    public BottomDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BottomDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with a null parent, so the root's layout params are not applied; setBottom
        // sizes the window instead.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.epassport_pretty_bottom_dialog, null);
        setContentView(view);
        // initView needs the inflated view and also attaches the click listeners, so the dialog is
        // interactive once onCreate returns.
        initView(view);
        setBottom();
    }

    public void setOnActionClickListener(OnActionClickListener onActionClickListener) {
        this.mOnActionClickListener = onActionClickListener;
    }

    private void initView(View view) {
        forgetPasswordTextView = (TextView) view.findViewById(R.id.pretty_forget_password);
        forgetPasswordTextView.setText(
                EpassportTextUtils.getI18nText("ep_sdk_forget_password",
                        StringUtils.getString(R.string.epassport_forget_password)));
        forgetAccountAndPasswordTextView = (TextView) view.findViewById(R.id.pretty_forget_account_password);
        forgetAccountAndPasswordTextView.setText(
                EpassportTextUtils.getI18nText("ep_sdk_forget_account_and_password",
                        StringUtils.getString(R.string.epassport_forget_acc_pw)));
        cancelTextView = (TextView) view.findViewById(R.id.pretty_cancel);
        cancelTextView.setText(
                EpassportTextUtils.getI18nText("ep_sdk_cancel",
                        StringUtils.getString(R.string.epassport_dialog_cancel)));
        initAction();
    }

    private void initAction() {
        forgetPasswordTextView.setOnClickListener(v -> {
            // The activity is found from the clicked view's context. If there is none, the click
            // is ignored and the dialog stays open.
            FragmentActivity activity = ViewUtils.getActivityFromView(v);
            if (activity == null) {
                return;
            }
            // A true return means the caller handled the action itself, so the default flow is
            // skipped and the dialog only closes.
            if (mOnActionClickListener != null && mOnActionClickListener.onForgotPassword()) {
                dismissExternal();
            } else {
                // Passes 1 for this row; the account-and-password row passes 2.
                ManagerHelper.getManagerInterface().forgetPassword(activity, 1);
                dismissExternal();
            }
        });
        forgetAccountAndPasswordTextView.setOnClickListener(v -> {
            FragmentActivity activity = ViewUtils.getActivityFromView(v);
            if (activity == null) {
                return;
            }
            if (mOnActionClickListener != null && mOnActionClickListener.onForgotAccountAndPassword()) {
                dismissExternal();
            } else {
                ManagerHelper.getManagerInterface().forgetPassword(activity, 2);
                dismissExternal();
            }
        });
        // Cancel only closes the dialog and notifies no listener.
        cancelTextView.setOnClickListener(v -> dismissExternal());
    }

    private void setBottom() {
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Full screen width, with height following the content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void showExternal() {
        // Skips show() while already showing, so repeated calls are harmless.
        if (!isShowing()) {
            show();
        }
    }

    public void dismissExternal() {
        // dismiss() only runs while showing, so the click handlers can call this without checking.
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * Each method returns true when it handled the action, which suppresses the default
     * forgetPassword call.
     */
    public interface OnActionClickListener {
        boolean onForgotPassword();

        boolean onForgotAccountAndPassword();
    }
}
