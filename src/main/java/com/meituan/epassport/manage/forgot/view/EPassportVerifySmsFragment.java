/*
 * Runs one step of a password-recovery flow: it collects a dialing code, a phone number and an SMS
 * code, and hands network work to EPassportVerifySmsPresenter, which reports back through the
 * VerifySmsContract.View callbacks. The send button checks the number, stores it on
 * EPassportFindPasswordActivity and asks the presenter to send a code, and the presenter's
 * countDown call starts the button's ticker. The next button checks all three inputs, stores the
 * SMS code and asks the presenter to verify. A success carrying a non-empty account list stores
 * the AccInfo on the activity and moves the host forward through OnStepCallBack. mMode, read from
 * the launch arguments, picks the page id and cid used for statistics.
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
import com.meituan.epassport.base.constants.EPassportConstants;
import com.meituan.epassport.base.staterx.StateObservable;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.track.StatUtil;
import com.meituan.epassport.base.ui.CountdownButton;
import com.meituan.epassport.base.ui.InputClearText;
import com.meituan.epassport.base.utils.EpassportTextUtils;
import com.meituan.epassport.base.utils.LifecycleUtils;
import com.meituan.epassport.base.utils.RegularUtils;
import com.meituan.epassport.base.utils.StringUtils;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.base.widgets.dropdown.EPassportDropDown;
import com.meituan.epassport.base.widgets.dropdown.MobileDropModel;
import com.meituan.epassport.manage.EPassportAccountManager;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.forgot.FindPasswordConst;
import com.meituan.epassport.manage.forgot.contract.VerifySmsContract;
import com.meituan.epassport.manage.forgot.model.AccInfo;
import com.meituan.epassport.manage.forgot.presenter.EPassportVerifySmsPresenter;

public class EPassportVerifySmsFragment extends BaseFragment implements VerifySmsContract.View {

    /**
     * Set only when the attaching context implements OnStepCallBack; otherwise it stays null and a
     * successful verification stores the AccInfo without advancing.
     */
    private OnStepCallBack mOnStepCallBack;
    private TextView mPhoneInactive;
    private InputClearText mVerifyCodeIct;
    private InputClearText mMobileIct;
    private EPassportDropDown mInterCodeTv;
    private CountdownButton mCountdownButton;
    private Button mCommitButton;

    private EPassportVerifySmsPresenter mVerifySmsPresenter;
    /**
     * Dialing code passed as a string to both the send and verify requests; initListener resets it
     * to 86 and a drop-down selection replaces it.
     */
    private int interCode;
    /**
     * Launch mode, 1 unless the "launch_type" argument says otherwise; it goes with step index 0
     * to FindPasswordConst to get this page's id and cid.
     */
    private int mMode = 1;

    public static EPassportVerifySmsFragment newInstance(int launchType) {

        // The launch type is carried in the arguments bundle under "launch_type", which onCreate
        // reads back with the same key and default.
        Bundle args = new Bundle();
        args.putInt("launch_type", launchType);
        EPassportVerifySmsFragment fragment = new EPassportVerifySmsFragment();
        fragment.setArguments(args);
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
        // Arguments are null when the fragment is built without newInstance, and mMode then keeps
        // 1.
        if (getArguments() != null) {
            mMode = getArguments().getInt("launch_type", 1);
        }
        // Created before the view exists so every click listener can use it; onDestroy releases
        // it.
        mVerifySmsPresenter = new EPassportVerifySmsPresenter(this);
        // Automatic page reporting is switched off because onStart and onStop report page start
        // and end for the same page id themselves.
        StatUtil.disableAutoPVPD(FindPasswordConst.getPageId(mMode, 0));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_fragment_verfiy_sms, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must come first, since initListener dereferences the views it assigns.
        initView(view);
        initListener();
    }

    @Override
    public void onStart() {
        super.onStart();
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
        if (mVerifySmsPresenter != null) {
            mVerifySmsPresenter.onDestroy();
        }
    }

    private void initListener() {
        mInterCodeTv.setData(EPassportConstants.INTER_CODE_ARRAY);
        mInterCodeTv.setText(getString(R.string.epassport_phone_inter_code_default));
        interCode = 86;
        // A click on an already selected drop-down only clears the selection; otherwise it opens
        // the list.
        mInterCodeTv.setOnClickListener(view -> {
            if (view.isSelected()) {
                view.setSelected(false);
            } else {
                mInterCodeTv.showDropDown();
            }
        });

        mInterCodeTv.setOnItemClickListener(o -> {

            // Only MobileDropModel items update the label and interCode; any other item is
            // ignored.
            if (o instanceof MobileDropModel) {
                MobileDropModel model = (MobileDropModel) o;
                mInterCodeTv.setText(model.getNickName());
                interCode = model.getValue();
            }

        });
        // Each failed check shows a toast and returns before anything is stored or sent; the
        // countdown is not started here but only when the presenter calls countDown.
        mCountdownButton.setOnClickListener(v -> {
            String mobile = mMobileIct.getText().toString();
            if (TextUtils.isEmpty(mobile)) {
                ToastUtil.show(getContext(), EpassportTextUtils.getI18nText("ep_sdk_input_phone_number_v2", getString(R.string.epassport_login_phone_hint)));

                return;
            }
            if (!RegularUtils.isMobileSimple(mobile)) {
                ToastUtil.show(getContext(), EpassportTextUtils.getI18nText("ep_sdk_input_correct_phone_number", StringUtils.getString(R.string.epassport_validate_phone_input_effective)));

                return;
            }
            // The number is stored on the activity before the request goes out, so later steps can
            // read it.
            EPassportFindPasswordActivity.setMobile(getActivity(), mobile);
            mVerifySmsPresenter.sendSmsCode(String.valueOf(interCode), mobile);

        });

        mPhoneInactive.setOnClickListener(v -> {
            EPassportAccountManager.applyCertificationAndModifyPhone(getFragmentActivity());
            // Reports the click with fixed statistics identifiers.
            StatUtil.onClick("40629587", "c_zcfttpbk", "b_eco_9tffu3pf_mc");
        });

        // Checks run in order (empty number, number format, empty code), so with both fields blank
        // only the number toast appears. The number is read fresh from the field, so it may differ
        // from the one stored when the code was sent.
        mCommitButton.setOnClickListener(v -> {
            String smsCode = mVerifyCodeIct.getText().toString();
            String mobile = mMobileIct.getText().toString();
            //用户输入的合法性
            if (TextUtils.isEmpty(mobile)) {
                ToastUtil.show(getContext(), EpassportTextUtils.getI18nText("ep_sdk_input_phone_number_v2", getString(R.string.epassport_login_phone_hint)));

                return;
            }
            if (!RegularUtils.isMobileSimple(mobile)) {
                ToastUtil.show(getContext(), EpassportTextUtils.getI18nText("ep_sdk_input_correct_phone_number", StringUtils.getString(R.string.epassport_validate_phone_input_effective)));

                return;
            }
            if (TextUtils.isEmpty(smsCode)) {
                ToastUtil.show(getContext(), EpassportTextUtils.getI18nText("ep_sdk_please_enter_verification_code", getString(R.string.epassport_dialog_captcha_is_null)));

                return;
            }
            // The code is stored before verification, whatever the result.
            EPassportFindPasswordActivity.setSmsCode(getActivity(), smsCode);
            mVerifySmsPresenter.verifySmsCode(String.valueOf(interCode), mobile, smsCode);

        });
    }

    private void initView(View view) {
        TextView mobileAreaCode = view.findViewById(R.id.mobile_area_code);
        mobileAreaCode.setText(EpassportTextUtils.getI18nText("ep_sdk_area_code", StringUtils.getString(R.string.epassport_pw_mark_text)));

        TextView tvMobile = view.findViewById(R.id.tv_mobile);
        tvMobile.setText(EpassportTextUtils.getI18nText("ep_sdk_phone_number", StringUtils.getString(R.string.epassport_phone_bind_phone)));

        TextView verfiyCode = view.findViewById(R.id.tv_mobile_verfiy_code);
        verfiyCode.setText(EpassportTextUtils.getI18nText("ep_sdk_verification_code", StringUtils.getString(R.string.epassport_captcha_number)));

        mMobileIct = view.findViewById(R.id.phone_number_ict);
        mMobileIct.setHint(EpassportTextUtils.getI18nText("ep_sdk_input_phone_number_v2", StringUtils.getString(R.string.epassport_phone_number)));

        mCountdownButton = view.findViewById(R.id.send_verify_code_btn);
        mCountdownButton.setText(EpassportTextUtils.getI18nText("ep_sdk_get_verification_code", StringUtils.getString(R.string.epassport_retrieve_code)));

        mVerifyCodeIct = view.findViewById(R.id.sms_code_ict);
        mVerifyCodeIct.setHint(EpassportTextUtils.getI18nText("ep_sdk_please_enter_verification_code", StringUtils.getString(R.string.epassport_sms_captcha)));

        mPhoneInactive = view.findViewById(R.id.btn_phone_inactive_first);
        mPhoneInactive.setText(EpassportTextUtils.getI18nText("ep_sdk_phone_number_disabled_v2", StringUtils.getString(R.string.whether_phone_out_of_service)));

        mCommitButton = view.findViewById(R.id.commit_btn);
        mCommitButton.setText(EpassportTextUtils.getI18nText("ep_sdk_next_step", StringUtils.getString(R.string.epassport_next_step)));

        mInterCodeTv = view.findViewById(R.id.inter_code_tv);
        // Re-enables the button when the ticker finishes, allowing another send.
        mCountdownButton.setCompletionListener(() -> mCountdownButton.setButtonEnabled());

        // The theme decides whether the inactive-phone link shows at all.
        mPhoneInactive.setVisibility(BizThemeManager.THEME.isShowInactivePhoneBtn() ? View.VISIBLE : View.GONE);
        mCommitButton.setBackgroundResource(BizThemeManager.THEME.getBtnDrawableResId());

        // Ties the commit button's state to the text of both input fields through StateObservable.
        StateObservable.assemble().appendTextView(mMobileIct).appendTextView(mVerifyCodeIct).subscribe(mCommitButton);

    }

    @Override
    public void sendSmsCodeFail(Throwable throwable) {
        // A failure may arrive after the activity has finished; the method then returns without
        // touching the UI.
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        showErrorMsg(throwable);
    }

    @Override
    public void countDown() {
        // The null check covers a call that comes before onViewCreated has assigned the button.
        if (mCountdownButton != null) {
            mCountdownButton.startTicker();
        }
    }

    @Override
    public void onVerifySuccess(AccInfo accInfo) {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        // Only a non-null, non-empty account list stores the AccInfo and advances; a null or empty
        // list leaves the user on this step with nothing stored.
        if (accInfo == null || accInfo.getList() == null || accInfo.getList().size() == 0) {
        } else {
            EPassportFindPasswordActivity.setAccInfo(getActivity(), accInfo);
            if (mOnStepCallBack != null) {
                mOnStepCallBack.onNext();
            }
        }
    }

    @Override
    public void onVerifyFail(Throwable throwable) {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        showErrorMsg(throwable);
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        // Gives the presenter and applyCertificationAndModifyPhone the host activity.
        return getActivity();
    }

    @Override
    public void showLoading() {
        // Loading state maps to BaseFragment's progress indicator.
        showProgress(true);
    }

    @Override
    public void hideLoading() {
        showProgress(false);
    }
}
