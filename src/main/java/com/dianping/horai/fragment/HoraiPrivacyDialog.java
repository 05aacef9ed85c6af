/*
 * Shows a privacy-policy prompt that the user can only leave by choosing. Agreeing closes it and
 * reports true to the callback. Disagreeing opens a warning on top. Its back button closes only
 * the warning, and its leave button reports false. The callback decides what happens next, and it
 * is optional.
 */
package com.dianping.horai.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.horai.R;
import com.dianping.horai.base.view.CommonDialog;

public class HoraiPrivacyDialog extends DialogFragment {

    private OnNextStepClickCallback nextStepClickCallback;

    public static HoraiPrivacyDialog newInstance() {
        return new HoraiPrivacyDialog();
    }

    public void setNextStepClickCallback(OnNextStepClickCallback nextStepClickCallback) {
        this.nextStepClickCallback = nextStepClickCallback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog has no title and uses the Permission_Dialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Permission_Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.index_permission_description_popup_window, null);
        TextView agreement = rootView.findViewById(R.id.privicy_policy);
        // LinkMovementMethod makes the links in the policy text clickable.
        agreement.setMovementMethod(LinkMovementMethod.getInstance());
        // Back presses and outside taps cannot close it; the user has to press agree or disagree.
        setCancelable(false);
        rootView.findViewById(R.id.permission_agree_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, and AllowingStateLoss avoids a
                // failure if state was already saved.
                dismissAllowingStateLoss();
                if (nextStepClickCallback != null) {
                    nextStepClickCallback.onClick(true);
                }
            }
        });
        rootView.findViewById(R.id.permission_disagree_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disagreeing leaves the privacy dialog open and only adds the warning.
                showWarningDialog();
            }
        });
        return rootView;
    }

    @SuppressLint("RestrictedApi")
    public void showWarningDialog() {
        CommonDialog commonDialog = new CommonDialog(getContext());
        commonDialog.setContent(getString(R.string.permission_description_window_intercept_text));

        // Going back closes just the warning, so the user returns to the privacy prompt. The
        // lambdas return null to satisfy the listener's function type.
        commonDialog.setConfirmButton(getString(R.string.permission_description_window_back), (v) -> {
            commonDialog.dismiss();
            return null;
        });

        // Leaving reports false but dismisses neither dialog here, so closing them falls to the
        // callback.
        commonDialog.setCancelButton(getString(R.string.permission_description_window_leave), (v) -> {
            if (nextStepClickCallback != null) {
                nextStepClickCallback.onClick(false);
            }
            return null;
        });
        commonDialog.show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * agree is true from the agree button and false from the warning's leave button.
     */
    public interface OnNextStepClickCallback {
        void onClick(boolean agree);
    }
}
