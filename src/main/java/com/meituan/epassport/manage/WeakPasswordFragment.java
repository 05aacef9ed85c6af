/*
 * Shows a dialog asking the user to replace a weak password, with fields for the old and new
 * password. The complete button hands both values to a WeakPasswordPresenter, and the outcome
 * arrives in onPostSuccess or onPostFailure. On success the stored TokenBaseModel is marked as no
 * longer needing a password change, saved, and passed to dialogListener before the dialog closes.
 * Leaving through the toolbar's left button logs the account out instead. The presenter is created
 * in onCreate, unsubscribed on every onPause and released in onDestroy.
 */
package com.meituan.epassport.manage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.ParamsManager;
import com.meituan.epassport.base.SimpleDialogFragment;
import com.meituan.epassport.base.datastore.EPassportPersistUtil;
import com.meituan.epassport.base.error.EpassportException;
import com.meituan.epassport.base.extra.EditTextFilter;
import com.meituan.epassport.base.extra.Utils;
import com.meituan.epassport.base.network.ILogoutCallback;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.NormalResponse;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.ui.SimpleActionBar;
import com.meituan.epassport.base.utils.EpassportTextUtils;
import com.meituan.epassport.base.utils.StringUtils;
import com.meituan.epassport.base.utils.ToastUtil;

public class WeakPasswordFragment extends SimpleDialogFragment<EPassportApiResponse<NormalResponse>, TokenBaseModel> {

    private WeakPasswordPresenter mPasswordPresenter;
    private EditText oldPassword;
    private EditText newPassword;
    private Button mButton;
    private SimpleActionBar mToolbar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view exists, so the button handler set in initViewAction always finds
        // it.
        mPasswordPresenter = new WeakPasswordPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epassport_fragment_weak_password, container, false);
        oldPassword = view.findViewById(R.id.origin_pwd);
        newPassword = view.findViewById(R.id.new_pwd);
        mButton = view.findViewById(R.id.complete_button);
        mToolbar = view.findViewById(R.id.weak_action_bar);
        // Every label uses getI18nText with a key, falling back to a local string resource.
        mToolbar.setTitle(EpassportTextUtils.getI18nText("ep_sdk_modify_password", StringUtils.getString(R.string.epassport_change_pwd)));
        TextView weakPwHint = view.findViewById(R.id.weak_pw_hint);
        // For any part type other than 0, the new password field gets EditTextFilter with 16. For
        // 0 it keeps the layout's own input settings.
        if (ParamsManager.INSTANCE.getRequiredParams().getPartType() != 0) {
            EditTextFilter.setFilter(newPassword, 16);
        }
        weakPwHint.setText(EpassportTextUtils.getI18nText("ep_sdk_password_too_simple_there", StringUtils.getString(R.string.epassport_pw_weak_please_change_pw)));
        weakPwHint.setVisibility(View.VISIBLE);
        TextView tvOldPwd = view.findViewById(R.id.tv_old_pwd);
        tvOldPwd.setText(EpassportTextUtils.getI18nText("ep_sdk_original_password", StringUtils.getString(R.string.epassport_origin_pwd)));
        oldPassword.setHint(EpassportTextUtils.getI18nText("ep_sdk_please_enter_original_password", StringUtils.getString(R.string.epassport_please_enter_origin_pwd)));
        TextView tvNewPwd = view.findViewById(R.id.tv_pwd);
        tvNewPwd.setText(EpassportTextUtils.getI18nText("ep_sdk_new_password", StringUtils.getString(R.string.epassport_new_pwd)));
        newPassword.setHint(EpassportTextUtils.getI18nText("ep_sdk_number_digits_must_contain_numbers_and_letters", StringUtils.getString(R.string.epassport_must_contain_alphanum)));
        mButton.setText(EpassportTextUtils.getI18nText("ep_sdk_complete", StringUtils.getString(R.string.epassport_complete)));
        TextView tvTip = view.findViewById(R.id.tv_tips);
        tvTip.setText(EpassportTextUtils.getI18nText("ep_sdk_inform_all_users_of_the_modified_password", StringUtils.getString(R.string.epassport_please_notify_all_users_after_pwd_changed)));
        // The root takes the initial focus, so neither password field is focused when the dialog
        // opens.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViewAction();
    }

    private void initViewAction() {
        mToolbar.showLeftImage();
        // Closing means logging out. The dialog dismisses after the logout succeeds, with a
        // forced-logout toast, or fails, with no message. Nothing happens while the fragment has
        // no activity.
        mToolbar.setLeftClickListener(view -> {
            if (getActivity() == null) {
                return;
            }
            EPassportSdkManager.logout(getActivity(), new ILogoutCallback() {
                @Override
                public void onLogoutSuccess() {
                    ToastUtil.show(getContext(), EpassportTextUtils.getI18nText("ep_sdk_this_account_has_been_forced_to_log_out", StringUtils.getString(R.string.epassport_error_force_logout)));
                    dismissAllowingStateLoss();
                }

                @Override
                public void onLogoutFailure(String message) {
                    dismissAllowingStateLoss();
                }
            });
        });

        mButton.setOnClickListener(view -> {
            String origin = oldPassword.getText().toString();
            String password = newPassword.getText().toString();
            // If either field is empty the click is ignored, with no request and no message.
            if (!TextUtils.isEmpty(origin) && !TextUtils.isEmpty(password)) {
                mPasswordPresenter.changePassword(origin, password);
            }
        });
    }

    @Override
    public void onPostSuccess(EPassportApiResponse<NormalResponse> rsp) {
        // Results that arrive after Utils.isAlive reports the fragment gone are dropped.
        if (!Utils.isAlive(this)) {
            return;
        }
        // Without a listener the new token cannot be passed on, so the dialog closes with the
        // failure toast whatever rsp holds.
        if (dialogListener == null) {
            dismissAllowingStateLoss();
            ToastUtil.show(getContext(), EpassportTextUtils.getI18nText("ep_sdk_modify_weak_password_failed", "修改弱密码失败"), mButton);
            return;
        }
        if (rsp != null && rsp.isSuccess()) {
            ToastUtil.show(getContext(), EpassportTextUtils.getI18nText("ep_sdk_modify_password_success", "修改密码成功"), mButton);
            // Only the needChangePassword flag is cleared before saving, so the listener gets the
            // stored token with that one flag changed.
            TokenBaseModel tokenBaseModel = EPassportPersistUtil.getTokenBaseModel();
            tokenBaseModel.getNeedChange().setNeedChangePassword(false);
            EPassportPersistUtil.setAccount(tokenBaseModel);
            dialogListener.onChanged(tokenBaseModel);
            dismissAllowingStateLoss();
        } else if (rsp != null) {
            ToastUtil.show(getContext(), rsp.getStatusMessage(EpassportTextUtils.getI18nText("ep_sdk_modify_weak_password_failed", "修改弱密码失败")), mButton);
        } else {
            ToastUtil.show(getContext(), EpassportTextUtils.getI18nText("ep_sdk_modify_weak_password_failed", "修改弱密码失败"), mButton);
        }
    }

    @Override
    public void onPostFailure(EpassportException e) {
        if (!Utils.isAlive(this)) {
            return;
        }
        // Errors show only the generic failure text and leave the dialog open for another attempt.
        ToastUtil.show(getContext(), EpassportTextUtils.getI18nText("ep_sdk_modify_weak_password_failed", "修改弱密码失败"), mButton);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause, not only when the fragment is destroyed.
        mPasswordPresenter.unSubscribe();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPasswordPresenter.onDestroy();
    }

    @Override
    public int mode() {
        return 0;
    }
}
