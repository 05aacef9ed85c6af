/*
 * First step of a password-recovery flow: the user enters an account, the fragment saves it on the
 * host activity through EPassportFindPasswordActivity.setLogin and passes it to the presenter's
 * sendSmsByAccount. The presenter answers through the VerifyAccountContract.View callbacks.
 * onVerifySuccess moves the flow on through the host's OnStepCallBack, and onVerifyFail shows the
 * error. Page statistics are reported by hand in onStart and onStop, keyed by the launch mode and
 * step index 0.
 */
package com.meituan.epassport.manage.forgot.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.base.OnStepCallBack;
import com.meituan.epassport.base.staterx.StateObservable;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.track.StatUtil;
import com.meituan.epassport.base.ui.InputClearText;
import com.meituan.epassport.base.utils.EpassportTextUtils;
import com.meituan.epassport.base.utils.StringUtils;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.forgot.FindPasswordConst;
import com.meituan.epassport.manage.forgot.contract.VerifyAccountContract;
import com.meituan.epassport.manage.forgot.presenter.EPassportVerifyAccountPresenter;

public class EPassportVerifyAccountFragment extends BaseFragment implements VerifyAccountContract.View {

    /**
     * Created in onCreate and told of destruction in onDestroy, so it exists for the whole time a
     * view is shown.
     */
    private EPassportVerifyAccountPresenter mPresenter;
    /**
     * Stays null when the host activity does not implement OnStepCallBack; onVerifySuccess then
     * does nothing and the flow does not advance.
     */
    private OnStepCallBack mOnStepCallBack;
    /**
     * Launch mode, read from the "launch_type" argument in onCreate; it keeps 1 when no arguments
     * or no such key are present. Together with step 0 it selects the page id and cid used for
     * statistics.
     */
    private int mMode = 1;
    private InputClearText mAccountIct;
    private Button mCommitButton;

    /**
     * The mode is stored under "launch_type", the same key onCreate reads, so it survives the
     * fragment being recreated from its arguments.
     */
    public static EPassportVerifyAccountFragment newInstance(int mode) {
        final EPassportVerifyAccountFragment fragment = new EPassportVerifyAccountFragment();
        final Bundle argument = new Bundle();
        argument.putInt("launch_type", mode);
        fragment.setArguments(argument);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The callback comes from the attaching context, so this fragment must be hosted by an
        // activity implementing OnStepCallBack to move past this step.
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
        mPresenter = new EPassportVerifyAccountPresenter(this);
        // Turns off automatic page tracking for this page id, because onStart and onStop report
        // the page start and end themselves.
        StatUtil.disableAutoPVPD(FindPasswordConst.getPageId(mMode, 0));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_fragment_verfiy_account, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final TextView userNameTv = view.findViewById(R.id.tv_user_name);
        userNameTv.setText(EpassportTextUtils.getI18nText("ep_sdk_merchant_account", StringUtils.getString(R.string.epassport_pretty_user_name)));

        mAccountIct = view.findViewById(R.id.account_ict);
        mAccountIct.setHint(EpassportTextUtils.getI18nText("ep_sdk_please_enter_merchant_account", StringUtils.getString(R.string.epassport_please_input_bus_acc)));

        mCommitButton = view.findViewById(R.id.commit_btn);
        mCommitButton.setText(EpassportTextUtils.getI18nText("ep_sdk_next_step", StringUtils.getString(R.string.epassport_next_step)));

        mCommitButton.setBackgroundResource(BizThemeManager.THEME.getBtnDrawableResId());

        // The empty check still matters on click, because the button-state binding below is the
        // only other guard and the toast gives the user a reason.
        mCommitButton.setOnClickListener(v -> {
            String account = mAccountIct.getText().toString();
            if (TextUtils.isEmpty(account)) {
                ToastUtil.show(getContext(), EpassportTextUtils.getI18nText("ep_sdk_please_enter_merchant_account", this.getString(R.string.epassport_please_input_bus_acc)));
                return;
            }
            // The account is saved on the activity before the request so the next step, which
            // reads it with getLogin, sees the same value.
            EPassportFindPasswordActivity.setLogin(getActivity(), account);
            mPresenter.sendSmsByAccount(account);
        });

        // 组装所有控件，控制按钮Enable/Disable状态
        StateObservable.assemble().appendTextView(mAccountIct).subscribe(mCommitButton);
    }


    /**
     * Reached through the presenter once the account step succeeds; advancing is left to the host
     * activity.
     */
    @Override
    public void onVerifySuccess() {
        if (mOnStepCallBack != null) {
            mOnStepCallBack.onNext();
        }
    }

    @Override
    public void onVerifyFail(Throwable throwable) {
        showErrorMsg(throwable);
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
    public void onStart() {
        super.onStart();
        // Paired with onPageEnd in onStop using the same mode and step 0, so each visible period
        // is reported as one page view.
        StatUtil.onPageStart(FindPasswordConst.getPageId(mMode, 0), FindPasswordConst.getCid(mMode, 0));
    }

    @Override
    public void onStop() {
        super.onStop();
        StatUtil.onPageEnd(FindPasswordConst.getPageId(mMode, 0), FindPasswordConst.getCid(mMode, 0));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
    }
}
