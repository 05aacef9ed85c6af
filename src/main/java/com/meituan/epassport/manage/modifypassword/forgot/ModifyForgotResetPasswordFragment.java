/*
 * Second step of the flow: takes a new password twice, checks it locally, and asks its presenter
 * to reset it. The reset uses the country code and phone that the verification step left in the
 * host's shared ViewModel. On success a plugin hook may take over; otherwise the account is logged
 * out and the host is told to finish through OnStepCallBack. Non-empty tip strings from the host's
 * launch intent replace the layout's header texts.
 */
package com.meituan.epassport.manage.modifypassword.forgot;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.OnStepCallBack;
import com.meituan.epassport.base.network.ILogoutCallback;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.staterx.StateObservable;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.track.StatUtil;
import com.meituan.epassport.base.ui.PrettyPasswordInputText;
import com.meituan.epassport.base.ui.SimpleActionBar;
import com.meituan.epassport.base.utils.LifecycleUtils;
import com.meituan.epassport.base.utils.RegularUtils;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.StepView;
import com.meituan.epassport.manage.plugins.EPassportManagerPlugins;

import java.util.HashMap;

public class ModifyForgotResetPasswordFragment extends BaseFragment implements IModifyForgotResetPasswordView {

    private IModifyForgotResetPasswordPresenter iResetPasswordPresenter;
    private PrettyPasswordInputText passwordInputText;
    private PrettyPasswordInputText confirmInputText;
    private Button commitBtn;

    private OnStepCallBack iStepCallback;
    private String firstTip;
    private String secondTip;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host becomes the step callback only if it implements OnStepCallBack; without one, a
        // successful reset skips the logout and leaves the screen open.
        if (context instanceof OnStepCallBack) {
            iStepCallback = (OnStepCallBack) context;
        }
        // The tips are read here because the host activity, and so its intent, is available once
        // the fragment is attached.
        parseIntent();
    }

    private void parseIntent() {
        Intent intent = getActivity().getIntent();
        firstTip = intent.getStringExtra("first_tips");
        secondTip = intent.getStringExtra("second_tips");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One presenter per fragment instance; it is released in onDestroy.
        iResetPasswordPresenter = new ModifyForgotResetPasswordPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_forgot_reset_password_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initStepView(view.findViewById(R.id.step_view));
        passwordInputText = view.findViewById(R.id.new_password_ict);
        confirmInputText = view.findViewById(R.id.confirm_password_ict);
        commitBtn = view.findViewById(R.id.commit_btn);
        commitBtn.setBackgroundResource(BizThemeManager.THEME.getBtnDrawableResId());
        commitBtn.setOnClickListener(v -> {
            // Checks run in order: the password rule first, then a match with the confirmation
            // field. The first failure shows a toast and returns, so neither the request nor the
            // click stat is sent.
            if (!RegularUtils.isPassword(passwordInputText.getText().toString())) {
                showToast(R.string.epassport_password_rule);
                return;
            }

            if (!TextUtils.equals(passwordInputText.getText().toString(), confirmInputText.getText().toString())) {
                showToast("确认密码与密码不一致");
                return;
            }
            sendRequest();
            HashMap<String, Object> stats = new HashMap<>();
            HashMap<String, Object> custom = new HashMap<>();
            custom.put("accountId", EPassportSdkManager.getAccount().getBizAcctId());
            stats.put("custom", custom);
            StatUtil.onClick("42229325","c_merchant_6opqtz8l","b_merchant_yhgozvjx_mc",stats);
        });
        // Starts disabled; the StateObservable chain below subscribes the button to both password
        // fields.
        commitBtn.setEnabled(false);
        SimpleActionBar simpleActionBar =view.findViewById(R.id.action_bar);
        simpleActionBar.showLeftImage();
        // A missing or empty tip leaves the layout's own text in place.
        if (!TextUtils.isEmpty(firstTip)) {
            ((TextView) view.findViewById(R.id.first_tips)).setText(firstTip);
        }

        if (!TextUtils.isEmpty(secondTip)) {
            ((TextView) view.findViewById(R.id.second_tips)).setText(secondTip);
        }

        StateObservable.assemble()
                .appendObservable(passwordInputText)
                .appendObservable(confirmInputText)
                .subscribe(commitBtn);

    }

    private void initStepView(StepView stepView) {
        StepView.StepAdapter stepAdapter = new StepView.StepAdapter() {
            String[] titles = new String[]{"验证手机号", "修改密码"};

            @Override
            public String getTitle(int position) {
                if (position < titles.length) {
                    return titles[position];
                }
                return null;
            }

            @Override
            public int getCount() {
                return 2;
            }
        };
        stepView.setAdapter(stepAdapter);
        // Position 1 is the second of the two titles, marking the reset step as current.
        stepView.setStepPosition(1);
    }

    private void sendRequest() {
        // Country code and phone come from the shared ViewModel, which the verification step
        // filled before advancing; the presenter adds the stored SMS code itself.
        iResetPasswordPresenter.resetPassword(EPassportModifyForgotPasswordActivity.getInterCode(getActivity()), EPassportModifyForgotPasswordActivity.getPhone(getActivity()), passwordInputText.getText().toString());
    }

    @Override
    public void onResetPasswordSuccess() {
        // The result can arrive after the host has started finishing, so UI work is skipped then.
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }

        // A true result from the hook means it handled the success, and the default logout and
        // finish are skipped.
        if (EPassportManagerPlugins.getEPassportForgotOldPasswordHook().onForgotOldPasswordSuccess(getActivity())) {
            return;
        }


        if (iStepCallback != null) {
            // The toast and finish happen only once logout succeeds; a failed logout leaves the
            // screen open.
            EPassportSdkManager.logout(getContext(), new ILogoutCallback() {
                @Override
                public void onLogoutSuccess() {
                    showToast("修改成功，该账号已强制登出");
                    iStepCallback.onFinish();
                }

                @Override
                public void onLogoutFailure(String msg) {

                }
            });
        }
    }

    @Override
    public void onResetPasswordFailed(Throwable e) {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }

        // The hook gets the first chance here too. Only a ServerException produces a toast,
        // showing the server's message; any other error stays silent.
        if (EPassportManagerPlugins.getEPassportForgotOldPasswordHook().onForgotOldPasswordFailed(getActivity(), e)) {
            return;
        }

        if (e instanceof ServerException) {
            showToast(((ServerException) e).getErrorMsg());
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any pending reset request so its callbacks do not reach a destroyed fragment.
        iResetPasswordPresenter.onDestroy();
    }
}
