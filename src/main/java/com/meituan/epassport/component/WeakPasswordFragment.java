/*
 * A dialog for a user whose password is flagged as weak: it collects the old and new password and
 * sends them through WeakPasswordPresenter, which reports back via onPostSuccess. On success it
 * clears the stored weak-password flag, hands the stored user to dialogListener and dismisses
 * itself. The toolbar's back button logs the user out instead. onPause cancels pending requests
 * and onDestroy detaches the presenter from this fragment.
 */
package com.meituan.epassport.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.R;
import com.meituan.epassport.V2SdkDelegate;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.core.basis.SimpleDialogFragment;
import com.meituan.epassport.core.extra.EditTextFilter;
import com.meituan.epassport.core.extra.Utils;
import com.meituan.epassport.base.utils.ViewUtils;
import com.meituan.epassport.core.view.business.SimpleActionBar;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.network.model.IntResult;
import com.meituan.epassport.utils.BizPersistUtil;
import com.meituan.epassport.base.utils.StringUtils;
import com.meituan.epassport.utils.ToastUtil;

public class WeakPasswordFragment extends SimpleDialogFragment<BizApiResponse<IntResult>, User> {

    private Button mButton;
    private EditText oldPassword;
    private EditText newPassword;
    private WeakPasswordPresenter mPasswordPresenter;
    private SimpleActionBar mToolbar;
    @Override
    public int mode() {
        return 0;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before any view exists, so the button's click handler always finds
        // a presenter.
        mPasswordPresenter = new WeakPasswordPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.epassport_v2_fragment_weak_password, container, false);
        oldPassword = rootView.findViewById(R.id.v2_origin_pwd);
        newPassword = rootView.findViewById(R.id.v2_new_pwd);
        mButton = rootView.findViewById(R.id.v2_complete_button);
        mToolbar = rootView.findViewById(R.id.weak_action_bar);
        TextView weakPwHint = rootView.findViewById(R.id.weak_pw_hint);
        // EditTextFilter with value 16 is applied to the new password only when the global part
        // type is non-zero.
        if(AccountGlobal.INSTANCE.getAccountParams().getPartType() != 0){
            EditTextFilter.setFilter(newPassword, 16);
        }
        weakPwHint.setVisibility(View.VISIBLE);
        ViewUtils.setApplicationBackground((ViewGroup) rootView.findViewById(R.id.weak_root));
        // Letting the root take focus keeps initial focus off the password fields.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViewAction();
    }

    private void initViewAction() {
        mToolbar.setLeftImage(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }
                // Logout is fire-and-forget: the dialog is dismissed right away without waiting
                // for the callback, and a logout failure is ignored.
                EPassportSDK.getInstance().logout(getActivity(), new EPassportSDK.ILogoutCallback() {
                    @Override
                    public void onLogoutSuccess() {
                        ToastUtil.show(V2SdkDelegate.application, StringUtils.getString(R.string.epassport_error_force_logout));
                    }

                    @Override
                    public void onLogoutFailure(String message) {

                    }
                });
                if (Utils.isAlive(WeakPasswordFragment.this)) {
                    // dismissAllowingStateLoss still works after the host has saved its state,
                    // where plain dismiss would throw.
                    dismissAllowingStateLoss();
                }
            }
        });
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPwd = oldPassword.getText().toString();
                String newPwd = newPassword.getText().toString();
                // If either field is empty, the click does nothing and gives the user no message.
                if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd))
                    return;
                mPasswordPresenter.changePassword(oldPwd, newPwd);
            }
        });
    }

    @Override
    public void onPostSuccess(BizApiResponse<IntResult> intResultBizApiResponse) {
        // Results that arrive after the fragment is no longer alive are dropped.
        if(!Utils.isAlive(this)){
            return;
        }
        // Without a listener the changed user cannot be handed on, so the dialog closes with the
        // failure toast whatever the response says.
        if (dialogListener == null) {
            dismissAllowingStateLoss();
            ToastUtil.show(V2SdkDelegate.application, getString(R.string.epassport_change_password_failed));
            return;
        }
        if (intResultBizApiResponse != null && intResultBizApiResponse.isSuccess()) {
            ToastUtil.show(V2SdkDelegate.application, getString(R.string.epassport_password_changed));//密码修改成功
            // The weak-password flag is set to 0 before the stored user is read back and passed to
            // the listener.
            BizPersistUtil.changeIsWeakPassword(getContext(), 0);
            dialogListener.onChanged(BizPersistUtil.getUser(getContext()));
            dismissAllowingStateLoss();
        } else {
            if (intResultBizApiResponse != null) {
                // Shows the server's error message, with the generic failure text passed as the
                // fallback; a null response falls to the next check and shows the generic text.
                ToastUtil.show(V2SdkDelegate.application, intResultBizApiResponse.getErrorMsg(getString(R.string.epassport_change_password_failed)));
            }
            if (intResultBizApiResponse == null) {
                ToastUtil.show(V2SdkDelegate.application, getString(R.string.epassport_change_password_failed));
            }
        }
    }

    @Override
    public void onPostFailure(EpassportException e) {
        if(!Utils.isAlive(this)){
            return;
        }
        // Every failure shows the same network-unavailable message, whatever the exception.
        String msg = getString(R.string.epassport_network_unavailable_please_check);
        ToastUtil.show(V2SdkDelegate.application, msg);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears pending requests and hides the loading indicator, so a response after pausing
        // does not reach this fragment.
        mPasswordPresenter.unSubscribe();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPasswordPresenter.onDestroy();
    }
}
