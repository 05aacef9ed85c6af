/*
 * Builds two notice dialogs, one for a locked account and one for an account with no bound phone.
 * Each checks whether a global service phone is configured. If it is, the dialog offers cancel and
 * call buttons, and call opens the dialer with that number before dismissing. If not, there is a
 * single acknowledge button that only dismisses. Both methods return without showing anything when
 * the fragment manager is destroyed, and each dialog is shown under a fixed tag.
 */
package com.meituan.epassport.core.error;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.meituan.epassport.R;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.dialog.SimpleDialogFragment;
import com.meituan.epassport.base.utils.AppUtils;
import com.meituan.epassport.base.utils.StringUtils;

public class ErrorDialogProvider {

    /**
     * url is shown as text only in the branch without a service phone; in the phone branch, the
     * content is the contentId string formatted with the phone number.
     */
    public static void showErrorDialog(String url, int contentId, FragmentManager fragmentManager, Context context) {
        // A context is required because the title and the formatted content are resolved through
        // its resources.
        if (fragmentManager.isDestroyed() || context == null) {
            return;
        }

        if (AccountGlobal.INSTANCE.isServicePhone()) {
            // Captured as final so the call button's listener can dial it later.
            final String phone = AccountGlobal.INSTANCE.getAccountParams().getBizServicePhone();

            // The contentId string is expected to hold a %s placeholder; for example, "call %s"
            // with phone 12345 gives "call 12345". Without a placeholder, String.format silently
            // ignores the extra argument.
            new SimpleDialogFragment.Builder()
                    .setTitle(context.getResources().getString(R.string.epassport_account_has_locked))
                    .setContent(String.format(context.getResources().getString(contentId), phone))
                    .setLeftBtnText(StringUtils.getString(R.string.epassport_dialog_cancel))
                    .setRightBtnText(StringUtils.getString(R.string.epassport_call))
                    .setOnBtnClickListener(new SimpleDialogFragment.OnDialogBtnClickListener() {
                        @Override
                        public void onLeftBtnClick(View view, DialogFragment dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onRightBtnClick(View view, DialogFragment dialog) {
                            // Dials using the clicked view's context, then dismisses.
                            AppUtils.startDialActivity(view.getContext(), phone);
                            dialog.dismiss();
                        }
                    })
                    .build()
                    .show(fragmentManager, "lockedDialog");
        } else {
            // Only the right button text is set here. The empty onLeftBtnClick below exists
            // because the listener interface requires both methods.
            new SimpleDialogFragment.Builder()
                    .setTitle(context.getResources().getString(R.string.epassport_account_has_locked))
                    .setContent(url)
                    .setRightBtnText(StringUtils.getString(R.string.epassport_i_know))
                    .setOnBtnClickListener(new SimpleDialogFragment.OnDialogBtnClickListener() {
                        @Override
                        public void onRightBtnClick(View view, DialogFragment dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onLeftBtnClick(View view, DialogFragment dialog) {

                        }
                    })
                    .build()
                    .show(fragmentManager, "lockedDialog");
        }
    }

    /**
     * Uses the same branching as showErrorDialog, but takes no context; every string is resolved
     * through StringUtils, so there is no context check.
     */
    public static void showPhoneNoBindDialog(final FragmentManager fragmentManager) {
        if (fragmentManager.isDestroyed()) {
            return;
        }

        if (AccountGlobal.INSTANCE.isServicePhone()) {
            final String phone = AccountGlobal.INSTANCE.getAccountParams().getBizServicePhone();
            // The content is a fixed hotline string and is not formatted with the phone number,
            // unlike the locked-account dialog.
            new SimpleDialogFragment.Builder()
                    .setTitle(StringUtils.getString(R.string.epassport_unbind_phone))
                    .setContent(StringUtils.getString(R.string.epassport_find_pwd_hotline))
                    .setLeftBtnText(StringUtils.getString(R.string.epassport_dialog_cancel))
                    .setRightBtnText(StringUtils.getString(R.string.epassport_call))
                    .setOnBtnClickListener(new SimpleDialogFragment.OnDialogBtnClickListener() {
                        @Override
                        public void onLeftBtnClick(View view, DialogFragment dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onRightBtnClick(View view, DialogFragment dialog) {
                            AppUtils.startDialActivity(view.getContext(), phone);
                            dialog.dismiss();
                        }
                    }).build().show(fragmentManager, "noPhoneBindDialog");
        } else {
            // Single-button variant, shown when no service phone is configured.
            new SimpleDialogFragment.Builder()
                    .setTitle(StringUtils.getString(R.string.epassport_unbind_phone))
                    .setContent(StringUtils.getString(R.string.epassport_unbind_phone_can_not_find_pwd))
                    .setRightBtnText(StringUtils.getString(R.string.epassport_i_know))
                    .setOnBtnClickListener(new SimpleDialogFragment.OnDialogBtnClickListener() {
                        @Override
                        public void onRightBtnClick(View view, DialogFragment dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onLeftBtnClick(View view, DialogFragment dialog) {

                        }
                    })
                    .build().show(fragmentManager, "noPhoneBindDialog");
        }
    }
}
