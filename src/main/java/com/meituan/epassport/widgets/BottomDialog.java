/*
 * Bottom-anchored dialog offering forgot-account, forgot-password and cancel actions. onCreate
 * inflates the layout, wires the click handlers and then pins the window to the bottom at full
 * width. Each forgot action first asks an optional listener, which can take over the click by
 * returning true. Otherwise the SDK flow runs and the plugin login hook is notified. The dialog is
 * dismissed at the end of every action that resolves an activity.
 */
package com.meituan.epassport.widgets;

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
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.R;
import com.meituan.epassport.base.utils.ViewUtils;
import com.meituan.epassport.plugins.callbacks.EpassportPlugins;

public class BottomDialog extends Dialog {
    private TextView forgetAccountTextView;
    private TextView forgetPasswordTextView;
    private TextView cancelTextView;

    /**
     * Optional; while null, both forgot actions always run the SDK flow.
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
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.epassport_pretty_bottom_dialog, null);
        setContentView(dialogView);
        initView(dialogView);
        // Window gravity and size are applied after the content is set, and only if getWindow
        // returns a window.
        setBottom();
    }

    public void setOnActionClickListener(OnActionClickListener mOnActionClickListener) {
        this.mOnActionClickListener = mOnActionClickListener;
    }

    private void initView(View dialogView) {
        forgetAccountTextView = (TextView) dialogView.findViewById(R.id.pretty_forget_account);
        forgetPasswordTextView = (TextView) dialogView.findViewById(R.id.pretty_forget_password);
        cancelTextView = (TextView) dialogView.findViewById(R.id.pretty_cancel);
        initAction();
    }

    private void initAction() {
        forgetAccountTextView.setOnClickListener(v -> {
            // The activity is resolved from the clicked view; if none is found, the click does
            // nothing and the dialog stays open.
            FragmentActivity activity = ViewUtils.getActivityFromView(v);
            if (activity == null) {
                return;
            }
            // A true return means the listener handled the click, so only the dialog is closed.
            // False or no listener opens v2ForgetAccount, notifies the login hook of the account
            // click, then closes.
            if (mOnActionClickListener != null && mOnActionClickListener.onForgotAccountAndPassword()) {
                dismissExternal();
            } else {
                EPassportSDK.getInstance().v2ForgetAccount(activity);
                EpassportPlugins.getInstance().getEpassportAccountLoginHook().onAccountForgetClick(activity);
                dismissExternal();
            }
        });
        forgetPasswordTextView.setOnClickListener(v -> {
            FragmentActivity activity = ViewUtils.getActivityFromView(v);
            if (activity == null) {
                return;
            }
            // Same pattern: a true return from onForgotPassword only closes the dialog; otherwise
            // v2ForgetAccountAndPassword runs and the hook hears of the password click.
            if (mOnActionClickListener != null && mOnActionClickListener.onForgotPassword()) {
                dismissExternal();
            } else {
                EPassportSDK.getInstance().v2ForgetAccountAndPassword(activity);
                EpassportPlugins.getInstance().getEpassportAccountLoginHook().onPasswordForgetClick(activity);
                dismissExternal();
            }
        });
        cancelTextView.setOnClickListener((v) -> dismissExternal());
    }

    private void setBottom() {
        Window w = getWindow();
        if (w != null) {
            w.setGravity(Gravity.BOTTOM);
            // Full screen width and content height, so the sheet spans the bottom edge.
            w.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * The guard makes repeated calls a no-op while the dialog is already shown; dismissExternal
     * mirrors this.
     */
    public void showExternal() {
        if (!isShowing()) {
            show();
        }
    }

    public void dismissExternal() {
        if (isShowing()) {
            dismiss();
        }
    }

    public interface OnActionClickListener {
        /**
         * 忘记密码
         *
         * @return true 表示拦截
         */
        boolean onForgotPassword();

        /**
         * 忘记账号
         *
         * @return true表示拦截
         */
        boolean onForgotAccountAndPassword();
    }
}
