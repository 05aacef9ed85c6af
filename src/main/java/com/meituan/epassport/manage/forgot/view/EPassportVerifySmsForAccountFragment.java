/*
 * Second step of the password-recovery flow: it verifies an SMS code for the account saved by the
 * previous step, which it reads from EPassportFindPasswordActivity.getLogin. When the view is
 * created it starts the resend countdown and asks the presenter for a masked phone number to show
 * in the hint. The user can resend the code, dial the business service number, or take the
 * inactive-phone path. Presenter results for that path are forwarded to a
 * FindCustomerAcctByAcctViewDelegate. A successful code check saves the code with setSmsCode and
 * advances through OnStepCallBack. Statistics use step index 1.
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
import com.meituan.epassport.base.ParamsManager;
import com.meituan.epassport.base.staterx.StateObservable;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.track.StatUtil;
import com.meituan.epassport.base.ui.CountdownButton;
import com.meituan.epassport.base.ui.InputClearText;
import com.meituan.epassport.base.utils.AppUtils;
import com.meituan.epassport.base.utils.EpassportTextUtils;
import com.meituan.epassport.base.utils.StringUtils;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.customer.WorkType;
import com.meituan.epassport.manage.customer.find.byaccount.FindCustomerAcctByAcctViewDelegate;
import com.meituan.epassport.manage.customer.find.byaccount.IFindCustomerAcctByAcctView;
import com.meituan.epassport.manage.customer.model.CustomerAccountInfo;
import com.meituan.epassport.manage.forgot.FindPasswordConst;
import com.meituan.epassport.manage.forgot.contract.VerifySmsCodeForAccountContract;
import com.meituan.epassport.manage.forgot.presenter.EPassportVerifySmsCodeForAccountPresenter;

import java.util.HashMap;

public class EPassportVerifySmsForAccountFragment extends BaseFragment implements VerifySmsCodeForAccountContract.View {

    private EPassportVerifySmsCodeForAccountPresenter mPresenter;
    private OnStepCallBack mOnStepCallBack;
    /**
     * Launch mode read from "launch_type" in onCreate, defaulting to 1; paired with step 1 for
     * page ids and cids.
     */
    private int mMode = 1;
    private TextView mCallService;
    private InputClearText mSmsCodeIct;
    private CountdownButton mCountdownButton;
    private Button mCommitBtn;
    private TextView mHintTv;
    /**
     * Handles the six customer-account callbacks near the end of this class; it is built in
     * onCreate from this fragment, the presenter, WorkType.FORGET_PASSWORD and the child fragment
     * manager.
     */
    private IFindCustomerAcctByAcctView findCustomerAcctByAcctViewDelegate;

    public static EPassportVerifySmsForAccountFragment newInstance(int mode) {
        final EPassportVerifySmsForAccountFragment fragment = new EPassportVerifySmsForAccountFragment();
        final Bundle argument = new Bundle();
        argument.putInt("launch_type", mode);
        fragment.setArguments(argument);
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
        mPresenter = new EPassportVerifySmsCodeForAccountPresenter(this);
        StatUtil.disableAutoPVPD(FindPasswordConst.getPageId(mMode, 1));
        // Must come after the presenter is assigned, since mPresenter is passed in; in the other
        // order the delegate would receive null.
        findCustomerAcctByAcctViewDelegate = new FindCustomerAcctByAcctViewDelegate(this, mPresenter, WorkType.FORGET_PASSWORD, this.getChildFragmentManager());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_fragment_verify_sms_for_account, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Looked up first because requestMaskMobile, called later in this method, fills this view
        // when its result arrives.
        mHintTv = view.findViewById(R.id.hint_tv);

        final TextView tvVerifyCode = view.findViewById(R.id.tv_verfiy_code);
        tvVerifyCode.setText(EpassportTextUtils.getI18nText("ep_sdk_verification_code", StringUtils.getString(R.string.epassport_captcha_number)));

        mSmsCodeIct = view.findViewById(R.id.sms_code_ict);
        mSmsCodeIct.setHint(EpassportTextUtils.getI18nText("ep_sdk_please_enter_verification_code", StringUtils.getString(R.string.epassport_sms_captcha)));

        mCountdownButton = view.findViewById(R.id.send_verify_code_btn);
        mCountdownButton.setText(EpassportTextUtils.getI18nText("ep_sdk_get_verification_code", StringUtils.getString(R.string.epassport_retrieve_code)));

        mCallService = view.findViewById(R.id.call_service);
        // Unlike the other labels, the second argument here is an inline literal rather than a
        // string resource.
        mCallService.setText(EpassportTextUtils.getI18nText("ep_sdk_encountering_problems_call_business_service", "遇到问题?致电商服"));
        mCallService.setTextColor(BizThemeManager.THEME.getThemeColor());

        // The countdown starts when the view is created without sending a request from here. Later
        // sends go through the click listener below, and onSendSms restarts the ticker after each
        // one.
        mCountdownButton.startTicker();

        // When the countdown ends the button becomes usable again, so a resend is only possible
        // after each full countdown.
        mCountdownButton.setCompletionListener(() -> mCountdownButton.setButtonEnabled());

        //重新获取验证码
        mCountdownButton.setOnClickListener(v -> mPresenter.sendSmsForAccount(EPassportFindPasswordActivity.getLogin(getActivity())));

        //拨打客服
        mCallService.setOnClickListener(v -> {
            // The number comes from the required parameters held by ParamsManager; the click is
            // recorded right after the dialer is started.
            AppUtils.startDialActivity(getActivity(), ParamsManager.INSTANCE.getRequiredParams().getBizServicePhone());
            StatUtil.onClick("40629565", "c_fas57u0t", "b_eco_e5cdrrmb_mc");
        });

        mCommitBtn = view.findViewById(R.id.commit_btn);
        mCommitBtn.setText(EpassportTextUtils.getI18nText("ep_sdk_next_step", StringUtils.getString(R.string.epassport_next_step)));

        mCommitBtn.setBackgroundResource(BizThemeManager.THEME.getBtnDrawableResId());
        mCommitBtn.setOnClickListener(view1 -> {
            String smsCode = mSmsCodeIct.getText().toString();

            if (TextUtils.isEmpty(smsCode)) {
                ToastUtil.show(getContext(), EpassportTextUtils.getI18nText("ep_sdk_please_enter_verification_code", this.getString(R.string.epassport_sms_captcha)));
                return;
            }

            //保存输入的短信验证码
            EPassportFindPasswordActivity.setSmsCode(getActivity(), smsCode);

            // The result comes back as onVerifySuccess or onVerifyFail.
            mPresenter.verifySmsCode(EPassportFindPasswordActivity.getLogin(getActivity()), smsCode);
        });

        // Requested on every view creation; success lands in onRequestMaskMobile and failure in
        // onRequestMaskMobileFail.
        mPresenter.requestMaskMobile(EPassportFindPasswordActivity.getLogin(getActivity()));

        TextView tvBtnPhoneInactive = view.findViewById(R.id.btn_phone_inactive);
        tvBtnPhoneInactive.setText(EpassportTextUtils.getI18nText("ep_sdk_phone_number_disabled_v2", StringUtils.getString(R.string.whether_phone_out_of_service)));

        // Looks up the customer account for the saved login; the results arrive in the
        // delegate-forwarding callbacks below.
        tvBtnPhoneInactive.setOnClickListener(v -> mPresenter.findCustomerAcctInfoByAcct(EPassportFindPasswordActivity.getLogin(getActivity())));

        // The theme decides whether the inactive-phone path is offered at all; hiding the view
        // with GONE also removes its space from the layout.
        tvBtnPhoneInactive.setVisibility(BizThemeManager.THEME.isShowInactivePhoneBtn() ? View.VISIBLE : View.GONE);

        // 组装所有控件，控制按钮Enable/Disable状态
        StateObservable.assemble().appendTextView(mSmsCodeIct).subscribe(mCommitBtn);
    }

    @Override
    public void onSendSms() {
        // Called after a successful resend, so a new countdown blocks another resend right away.
        mCountdownButton.startTicker();
    }

    @Override
    public void onSendSmsFail(Throwable t) {
        showErrorMsg(t);
    }

    @Override
    public void onRequestMaskMobile(String MaskMobile) {
        // The masked number is passed twice: under "phoneNumber" for the i18n template, and as the
        // format argument of epassport_phone_captcha given as the last argument.
        HashMap<String, Object> valueMap = new HashMap<>();
        valueMap.put("phoneNumber", MaskMobile);
        mHintTv.setText(EpassportTextUtils.getI18nText("ep_sdk_to_ensure_the_security_of_your_account", valueMap, getString(R.string.epassport_phone_captcha, MaskMobile)));
    }

    @Override
    public void onRequestMaskMobileFail(Throwable throwable) {
        showErrorMsg(throwable);
    }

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
        StatUtil.onPageStart(FindPasswordConst.getPageId(mMode, 1), FindPasswordConst.getCid(mMode, 1));
    }

    @Override
    public void onStop() {
        super.onStop();
        StatUtil.onPageEnd(FindPasswordConst.getPageId(mMode, 1), FindPasswordConst.getCid(mMode, 1));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
    }

    /**
     * This callback and the five after it do no work of their own; they hand presenter results for
     * the inactive-phone path straight to the delegate.
     */
    @Override
    public void onGetCustomerAcctInfoByAcctSuccess(CustomerAccountInfo customerAccountInfo) {
        this.findCustomerAcctByAcctViewDelegate.onGetCustomerAcctInfoByAcctSuccess(customerAccountInfo);
    }

    @Override
    public void onGetCustomerAcctInfoByAcctFailed(Throwable throwable) {
        this.findCustomerAcctByAcctViewDelegate.onGetCustomerAcctInfoByAcctFailed(throwable);
    }

    @Override
    public void onGetRequestCodeSuccess(String s) {
        this.findCustomerAcctByAcctViewDelegate.onGetRequestCodeSuccess(s);
    }

    @Override
    public void onGetRequestCodeFailed(Throwable throwable) {
        this.findCustomerAcctByAcctViewDelegate.onGetRequestCodeFailed(throwable);
    }

    @Override
    public void onGetResponseCodeSuccess(String s) {
        this.findCustomerAcctByAcctViewDelegate.onGetResponseCodeSuccess(s);
    }

    @Override
    public void onGetResponseCodeFailed() {
        this.findCustomerAcctByAcctViewDelegate.onGetResponseCodeFailed();
    }
}
