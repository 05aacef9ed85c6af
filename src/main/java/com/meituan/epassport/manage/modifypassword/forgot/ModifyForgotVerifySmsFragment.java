/*
 * First step of the flow: shows the account's masked phone, sends an SMS code on request, and
 * checks the entered code through its presenter. When the check succeeds, it stores the country
 * code, phone and code in the host's shared ViewModel and calls onNext so the host swaps in the
 * reset step. A separate button starts a customer-account lookup whose results are all forwarded
 * to a delegate. Phone info is fetched on every resume and can arrive before or after the view
 * exists, so both paths fill the phone label.
 */
package com.meituan.epassport.manage.modifypassword.forgot;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.OnStepCallBack;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.staterx.StateObservable;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.track.StatUtil;
import com.meituan.epassport.base.ui.CountdownButton;
import com.meituan.epassport.base.ui.SimpleActionBar;
import com.meituan.epassport.base.widgets.EPassportFormEditText;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.StepView;
import com.meituan.epassport.manage.customer.WorkType;
import com.meituan.epassport.manage.customer.find.byaccount.FindCustomerAcctByAcctViewDelegate;
import com.meituan.epassport.manage.customer.find.byaccount.IFindCustomerAcctByAcctView;
import com.meituan.epassport.manage.customer.model.CustomerAccountInfo;
import com.meituan.epassport.manage.forgot.model.BizInfoResult;

import java.util.HashMap;

public class ModifyForgotVerifySmsFragment extends BaseFragment implements IModifyForgotVerifySmsView, EPassportFormEditText.EditTextChange {

    private EPassportFormEditText smsEditText;
    private Button commitBtn;
    private TextView phoneTv;
    /**
     * Phone info from the last successful fetch; it is null until then, which the send-SMS handler
     * checks for.
     */
    private BizInfoResult info;
    private ModifyForgotVerifySmsPresenter iVerifyPhonePresenter;
    private CountdownButton countdownButton;
    private OnStepCallBack iStepCallback;
    /**
     * Read when the view is created and reported in the click and page-start stats.
     */
    private int bizAcctId;
    private IFindCustomerAcctByAcctView findCustomerAcctByAcctViewDelegate;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnStepCallBack) {
            iStepCallback = (OnStepCallBack) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetched again on each resume so the label follows the account's current binding.
        iVerifyPhonePresenter.getPhoneInfo();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iVerifyPhonePresenter = new ModifyForgotVerifySmsPresenter(this);
        // The delegate gets this view, the presenter and the child fragment manager; the lookup
        // callbacks at the end of this class all forward to it.
        findCustomerAcctByAcctViewDelegate = new FindCustomerAcctByAcctViewDelegate(this, iVerifyPhonePresenter, WorkType.REBIND, getChildFragmentManager());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_forgot_verify_phone_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bizAcctId = EPassportSdkManager.getAccount().getBizAcctId();
        smsEditText = view.findViewById(R.id.ep_input_smscode);
        smsEditText.setTextChangeListener(this);
        phoneTv = view.findViewById(R.id.phone_number);
        // Covers phone info that arrived before this view was created, for example when the view
        // is rebuilt; country code 86 and mask 138****0000 show as "+86 138****0000".
        if (info != null) {
            phoneTv.setText("+" + info.getLoginPhoneInterCode() + " " + info.getMaskMobile());
        }
        initStepView(view.findViewById(R.id.step_view));
        initCountDownBtn();
        commitBtn = view.findViewById(R.id.commit_btn);
        commitBtn.setBackgroundResource(BizThemeManager.THEME.getBtnDrawableResId());
        commitBtn.setOnClickListener(v -> {
            // Only emptiness is checked locally; the code itself is judged by the verify request,
            // which uses the country code and phone from info.
            if (TextUtils.isEmpty(smsEditText.getText())) {
                showToast("请输入验证码");
                return;
            }
            iVerifyPhonePresenter.verifySms(info.getLoginPhoneInterCode(), info.getLoginPhone(), smsEditText.getText());
            HashMap<String, Object> stats = new HashMap<>();
            HashMap<String, Object> custom = new HashMap<>();
            custom.put("accountId", bizAcctId);
            stats.put("custom", custom);
            StatUtil.onClick("42229325","c_merchant_6opqtz8l","b_merchant_asfh307c_mc",stats);
        });
        commitBtn.setEnabled(false);
        SimpleActionBar simpleActionBar =view.findViewById(R.id.action_bar);
        simpleActionBar.showLeftImage();

        // The submit button starts disabled and is subscribed to both the phone label and the code
        // field.
        StateObservable.assemble().appendObservable(phoneTv).appendObservable(smsEditText.getEditText()).subscribe(commitBtn);

        TextView btnPhoneInactive = view.findViewById(R.id.btn_phone_inactive);
        btnPhoneInactive.setOnClickListener(v -> {
            // Starts the account lookup; its outcome comes back through the
            // onGetCustomerAcctInfoByAcct callbacks, which hand it to the delegate.
            iVerifyPhonePresenter.findCustomerAcctInfoByAcct(null);
            HashMap<String, Object> stats = new HashMap<>();
            HashMap<String, Object> custom = new HashMap<>();
            custom.put("accountId", bizAcctId);
            stats.put("custom", custom);
            StatUtil.onClick("42229325","c_merchant_6opqtz8l","b_merchant_ve91k4a3_mc", stats);
        });
        // The theme alone decides whether this lookup entry is shown.
        btnPhoneInactive.setVisibility(BizThemeManager.THEME.isShowInactivePhoneBtn() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void afterTextChange(Editable editable) {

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
        // No step position is set here, unlike in the reset step, so the view keeps its own
        // default.
        stepView.setAdapter(stepAdapter);
    }

    private void initCountDownBtn() {
        countdownButton = new CountdownButton(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        countdownButton.setLayoutParams(layoutParams);
        countdownButton.setTextColor(BizThemeManager.THEME.getSendSmsThemeColor());
        countdownButton.setTextSize(14);
        countdownButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.epassport_color_transparent));
        countdownButton.setText(getString(R.string.epassport_retrieve_code));
        countdownButton.setNeedThemeColor(true);
        countdownButton.setOnClickListener(view -> {
            // Sending is refused until phone info has loaded and contains a bound phone.
            if (info == null || TextUtils.isEmpty(info.getLoginPhone())) {
                showToast("该账号未绑定手机号");
                return;
            }
            iVerifyPhonePresenter.sendSms(info.getLoginPhoneInterCode(), info.getLoginPhone());
        });
        // When the countdown ends, the button is enabled again so another code can be sent.
        countdownButton.setCompletionListener(() -> {
            countdownButton.setButtonEnabled();
        });
        // The countdown button is placed inside the code field, on its right side.
        smsEditText.addRightView(countdownButton);
    }

    @Override
    public void onGetPhoneInfoSuccess(BizInfoResult result) {
        info = result;
        // phoneTv is still null if the result comes before onViewCreated; onViewCreated then fills
        // the label from info.
        if (phoneTv != null) {
            phoneTv.setText("+" + info.getLoginPhoneInterCode() + " " + info.getMaskMobile());
        }
    }

    @Override
    public void onGetPhoneInfoFailed(Throwable e) {
        if (e instanceof ServerException) {
            showToast(((ServerException) e).getErrorMsg());
        }
    }

    @Override
    public void onSendSmsSuccess() {
        // The countdown starts only after the server accepts the send, so a failed send leaves the
        // button ready to retry.
        countdownButton.startTicker();
        showToast(getString(R.string.epassport_phone_captcha, info.getLoginPhone()));
    }

    @Override
    public void onSendSmsFailed(Throwable e) {
        if (e instanceof ServerException) {
            showToast(((ServerException) e).getErrorMsg());
        }
    }

    @Override
    public void onVerifySmsSuccess() {
        // These are stored before onNext because the reset step reads them from the shared
        // ViewModel when it submits.
        EPassportModifyForgotPasswordActivity.setInterCode(getActivity(), info.getLoginPhoneInterCode());
        EPassportModifyForgotPasswordActivity.setPhone(getActivity(), info.getLoginPhone());
        EPassportModifyForgotPasswordActivity.setSmsCode(getActivity(), smsEditText.getText());

        if (iStepCallback != null) {
            iStepCallback.onNext();
        }
    }

    @Override
    public void onVerifySmsFailed(Throwable e) {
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
    public void onStart() {
        super.onStart();
        HashMap<String, Object> stats = new HashMap<>();
        HashMap<String, Object> custom = new HashMap<>();
        custom.put("accountId", bizAcctId);
        stats.put("custom", custom);
        // onStart follows onViewCreated in the fragment lifecycle, so bizAcctId has already been
        // read when this stat is sent.
        StatUtil.onPageStart("42229325","c_merchant_6opqtz8l", stats);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the presenter's pending requests along with the fragment.
        iVerifyPhonePresenter.onDestroy();
    }

    @Override
    public void onGetCustomerAcctInfoByAcctSuccess(CustomerAccountInfo result) {
        findCustomerAcctByAcctViewDelegate.onGetCustomerAcctInfoByAcctSuccess(result);
    }

    @Override
    public void onGetCustomerAcctInfoByAcctFailed(Throwable e) {
        findCustomerAcctByAcctViewDelegate.onGetCustomerAcctInfoByAcctFailed(e);
    }

    @Override
    public void onGetRequestCodeSuccess(String requestCode) {
        findCustomerAcctByAcctViewDelegate.onGetRequestCodeSuccess(requestCode);
    }

    @Override
    public void onGetRequestCodeFailed(Throwable e) {
        findCustomerAcctByAcctViewDelegate.onGetRequestCodeFailed(e);
    }

    @Override
    public void onGetResponseCodeSuccess(String responseCode) {
        findCustomerAcctByAcctViewDelegate.onGetResponseCodeSuccess(responseCode);
    }

    @Override
    public void onGetResponseCodeFailed() {
        findCustomerAcctByAcctViewDelegate.onGetResponseCodeFailed();
    }
}
