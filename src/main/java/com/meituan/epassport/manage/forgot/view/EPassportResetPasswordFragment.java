/*
 * Final step of the flow: the user types a new password and submits it through
 * EPassportResetPasswordPresenter. In mode 1 the request uses the login and SMS code stored in the
 * host's ForgotViewModel by earlier steps. In other modes it uses the ticket saved when an account
 * was picked. The presenter answers through resetSuccess or resetFail, and on success this
 * fragment logs a view event and calls the host's onFinish. An eye toggle switches the field
 * between masked and plain text.
 */
package com.meituan.epassport.manage.forgot.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.base.OnStepCallBack;
import com.meituan.epassport.base.staterx.StateObservable;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.track.StatUtil;
import com.meituan.epassport.base.ui.PrettyPasswordInputText;
import com.meituan.epassport.base.utils.EpassportTextUtils;
import com.meituan.epassport.base.utils.StringUtils;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.forgot.FindPasswordConst;
import com.meituan.epassport.manage.forgot.contract.ResetPasswordConstract;
import com.meituan.epassport.manage.forgot.presenter.EPassportResetPasswordPresenter;

/**
 * 密码重设页面
 */
public class EPassportResetPasswordFragment extends BaseFragment implements ResetPasswordConstract.View {

    /**
     * Created in onCreate and released in onDestroy, so it lives as long as the fragment rather
     * than its view.
     */
    private EPassportResetPasswordPresenter mPresenter;

    private PrettyPasswordInputText mNewPasswordIct;

    private ToggleButton passwordEye;

    /**
     * Stays null when the host does not implement OnStepCallBack; resetSuccess then does nothing.
     */
    private OnStepCallBack mOnStepCallBack;

    /**
     * Defaults to 1 when there are no arguments. It chooses the request type and, with step index
     * 2, the stat page ids.
     */
    private int mMode = 1;

    public static EPassportResetPasswordFragment newInstance(int launchType) {
        EPassportResetPasswordFragment fragment = new EPassportResetPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("launch_type", launchType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnStepCallBack) {
            mOnStepCallBack = (OnStepCallBack) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mMode = getArguments().getInt("launch_type", 1);
        }
        mPresenter = new EPassportResetPasswordPresenter(this);
        // Automatic page tracking is turned off, so onStart and onStop report this step by hand.
        StatUtil.disableAutoPVPD(FindPasswordConst.getPageId(mMode, 2));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_fragment_reset_password, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView newPasswordTv = view.findViewById(R.id.tv_new_pwd);
        newPasswordTv.setText(EpassportTextUtils.getI18nText("ep_sdk_new_password", StringUtils.getString(R.string.epassport_new_pwd)));
        TextView passwordTipsTv = view.findViewById(R.id.tv_pwd_tips);
        passwordTipsTv.setText(EpassportTextUtils.getI18nText("ep_sdk_new_password_setting_number_digits", StringUtils.getString(R.string.epassport_find_password_reset_hint)));
        mNewPasswordIct = view.findViewById(R.id.new_password_ict);
        mNewPasswordIct.setHint(EpassportTextUtils.getI18nText("ep_sdk_please_enter_password", StringUtils.getString(R.string.epassport_login_password_hint)));
        Button submit = view.findViewById(R.id.commit_btn);
        submit.setText(EpassportTextUtils.getI18nText("ep_sdk_confirm", StringUtils.getString(R.string.epassport_dialog_confirm)));
        passwordEye = view.findViewById(R.id.password_eye);
        submit.setBackgroundResource(BizThemeManager.THEME.getBtnDrawableResId());
        submit.setOnClickListener((v) -> {
            String newPassword = mNewPasswordIct.getText().toString();
            // An empty password only shows a toast; no request is sent.
            if (TextUtils.isEmpty(newPassword)) {
                ToastUtil.show(getContext(), EpassportTextUtils.getI18nText("ep_sdk_please_enter_password_number", getString(R.string.epassport_sign_up_password)));
                return;
            }

            // Mode 1 sends the login and SMS code from earlier steps. Any other mode sends only
            // the ticket, which is null if no account was picked.
            if (mMode == 1) {
                mPresenter.resetPassword(EPassportFindPasswordActivity.getLogin(getActivity()),
                        EPassportFindPasswordActivity.getSmsCode(getActivity()), newPassword);
            } else {
                mPresenter.resetPasswordByTicket(EPassportFindPasswordActivity.getTicket(getActivity()), newPassword);
            }

        });

        StateObservable.assemble()
                .appendTextView(mNewPasswordIct)
                .subscribe(submit);

        setToggleEyeListener();
    }

    /**
     * Checked shows the password as plain text, unchecked masks it. Changing the input type moves
     * the cursor, so it is set back to the end of any existing text.
     */
    private void setToggleEyeListener() {
        passwordEye.setOnClickListener((v) -> {
            if (passwordEye.isChecked()) {
                mNewPasswordIct.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                mNewPasswordIct.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            Editable editable = mNewPasswordIct.getText();
            if (!TextUtils.isEmpty(editable)) {
                Selection.setSelection(editable, editable.length());
            }
        });
        // performClick on a ToggleButton flips its checked state and then runs the listener. This
        // applies an input type that matches the state right away, starting from the opposite of
        // the layout's initial state.
        passwordEye.performClick();
    }

    @Override
    public void resetSuccess() {
        // Both the stat event and onFinish are skipped when no host callback is attached.
        if (mOnStepCallBack != null) {
            if (mMode == 1 || mMode == 2) {
                // The event id is chosen by mode: the first id for mode 1 and the second for mode
                // 2.
                StatUtil.onView(FindPasswordConst.getPageId(mMode, 2), FindPasswordConst.getCid(mMode, 2), mMode == 1 ? "b_0kxsp3ib" : "b_pjocosgo");
            }

            mOnStepCallBack.onFinish();
        }
    }

    @Override
    public void resetFail(Throwable e) {
        // Error display is handled by BaseFragment's showErrorMsg.
        showErrorMsg(e);
    }

    @Override
    public void onStart() {
        super.onStart();
        StatUtil.onPageStart(FindPasswordConst.getPageId(mMode, 2), FindPasswordConst.getCid(mMode, 2));
    }

    @Override
    public void onStop() {
        super.onStop();
        StatUtil.onPageEnd(FindPasswordConst.getPageId(mMode, 2), FindPasswordConst.getCid(mMode, 2));
    }

    @Override
    public void onDestroy() {
        // Releasing the presenter here lets it drop its reference to this view when the fragment
        // is destroyed.
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }

    @Override
    public void showLoading() {
        showProgress(true);
    }

    @Override
    public void hideLoading() {
        showProgress(false);
    }

}
