package com.meituan.epassport.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.meituan.epassport.manage.EPassportAccountManager;

/**
 * Asks what was forgotten and opens the find-password flow for it: launch type 2 for the account
 * (tenant, account and password), launch type 1 for the password only.
 */
public class FindAccountChoiceDialog extends DialogFragment {

    private static final String TAG = "FindAccountChoiceDialog";

    public static void showDialog(FragmentManager fragmentManager) {
        if (fragmentManager == null || fragmentManager.isDestroyed() || fragmentManager.findFragmentByTag(TAG) != null) {
            return;
        }
        new FindAccountChoiceDialog().show(fragmentManager, TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setItems(new CharSequence[]{"忘记账号", "忘记密码"}, (dialog, which) -> {
                    if (getActivity() != null) {
                        EPassportAccountManager.forgetPassword(getActivity(), which == 0 ? 2 : 1);
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }
}
