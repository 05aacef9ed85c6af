/*
 * Runs a two-step phone rebind screen: step 0 verifies the current phone with an SMS code, step 1
 * binds a new phone with its own SMS code. The fragment acts as the view, and
 * EPassportRebindPhonePresenter performs the requests and reports back through the
 * IEPassportRebindPhoneView callbacks. The shared field currentStep decides what the single bind
 * button does and which pair of fields enables it. goNextStep advances the StepView and the
 * ViewFlipper together. The old number and its country code come from the host activity's intent
 * extras, while the "phone out of service" account lookup callbacks are forwarded to a delegate.
 */
package com.meituan.epassport.manage.bindphone;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.constants.BizConstants;
import com.meituan.epassport.base.constants.EPassportConstants;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.track.StatUtil;
import com.meituan.epassport.base.ui.CountdownButton;
import com.meituan.epassport.base.ui.SimpleActionBar;
import com.meituan.epassport.base.utils.EpassportTextUtils;
import com.meituan.epassport.base.utils.LifecycleUtils;
import com.meituan.epassport.base.utils.RegularUtils;
import com.meituan.epassport.base.utils.StringUtils;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.base.utils.ViewUtils;
import com.meituan.epassport.base.widgets.EPassportFormEditText;
import com.meituan.epassport.base.widgets.dropdown.EPassportDropDown;
import com.meituan.epassport.base.widgets.dropdown.MobileDropModel;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.StepView;
import com.meituan.epassport.manage.TipsDialog;
import com.meituan.epassport.manage.customer.WorkType;
import com.meituan.epassport.manage.customer.find.byaccount.FindCustomerAcctByAcctViewDelegate;
import com.meituan.epassport.manage.customer.find.byaccount.IFindCustomerAcctByAcctView;
import com.meituan.epassport.manage.customer.model.CustomerAccountInfo;
import com.meituan.epassport.manage.forgot.model.BizInfoResult;
import com.meituan.epassport.manage.plugins.EPassportManagerPlugins;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 手机号换绑fragment
 */
public class EPassportReBindPhoneFragment extends BaseFragment implements IEPassportRebindPhoneView {

    /**
     * Created in onCreate, so it exists before onCreateView builds the views whose Rx
     * subscriptions are collected in its subscription.
     */
    private EPassportRebindPhonePresenter presenter;
    private EPassportFormEditText phoneEt;
    private EPassportFormEditText smsCodeEt;
    private Button bindBut;
    private EPassportDropDown interCodeDropDown;
    private CountdownButton codeDownButton;
    /**
     * Country code for the new number: it starts at 86 in addMobileLeftView, is replaced by a
     * dropdown selection, and is read at click time by sendSMSCaptcha and bindMobile.
     */
    private int interCode;
    private SimpleActionBar actionBar;

    private EPassportFormEditText oldPhoneEt;
    private EPassportFormEditText oldSmsCodeEt;
    private CountdownButton oldCodeDownButton;
    private StepView mStepView;
    private ViewFlipper mFlipper;
    /**
     * 0 means verify the old phone and 1 means bind the new one; only goNextStep changes it, and
     * both the bind button handler and the enable combiner read it.
     */
    private int currentStep = 0;
    /**
     * Read from the SDK account in onCreateView and used only as the accountId in tracking
     * payloads; onStart runs after onCreateView, so it is set by then.
     */
    private int bizAcctId;

    /**
     * Handles the account lookup flow started by the "phone inactive" entry; the lookup and
     * request-code callbacks at the end of this class are passed straight to it.
     */
    private IFindCustomerAcctByAcctView findCustomerAcctByAcctViewDelegate;

    public static EPassportReBindPhoneFragment instance() {
        return new EPassportReBindPhoneFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new EPassportRebindPhonePresenter(this);
        // Built with WorkType.REBIND and the child fragment manager, sharing this fragment's
        // presenter so both use the same request pipeline.
        findCustomerAcctByAcctViewDelegate = new FindCustomerAcctByAcctViewDelegate(this, presenter, WorkType.REBIND, getChildFragmentManager());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epassport_fragment_rebind_phone, container, false);
        findView(view);
        // If getAccount() returns null, this line throws a NullPointerException, so an account
        // must exist before the screen opens.
        bizAcctId = EPassportSdkManager.getAccount().getBizAcctId();
        return view;
    }

    private void findView(View view) {
        // old phone
        oldPhoneEt = (EPassportFormEditText) view.findViewById(R.id.oldPhoneEt);
        // The old number is only displayed, filled from intent extras below, so its input cannot
        // take focus.
        oldPhoneEt.getEditText().setFocusable(false);
        oldPhoneEt.setLabelViewText(EpassportTextUtils.getI18nText("ep_sdk_phone_number", "手机号"));

        oldSmsCodeEt = (EPassportFormEditText) view.findViewById(R.id.oldSmsCodeEt);
        oldSmsCodeEt.setLabelViewText(EpassportTextUtils.getI18nText("ep_sdk_verification_code", "验证码"));
        oldSmsCodeEt.setContentViewHint(
                EpassportTextUtils.getI18nText("ep_sdk_input_sms_verification_code", "输入短信验证码"));

        actionBar = (SimpleActionBar) view.findViewById(R.id.action_bar);
        actionBar.setTitle(
                EpassportTextUtils.getI18nText("ep_sdk_bind_phone_number", StringUtils.getString(R.string.epassport_bind_phone)));

        // phone
        phoneEt = (EPassportFormEditText) view.findViewById(R.id.phoneEt);
        phoneEt.setLabelViewText(EpassportTextUtils.getI18nText("ep_sdk_phone_number", "手机号"));
        phoneEt.setContentViewHint(EpassportTextUtils.getI18nText("ep_sdk_input_phone_number", "输入手机号"));

        smsCodeEt = (EPassportFormEditText) view.findViewById(R.id.smsCodeEt);
        smsCodeEt.setLabelViewText(EpassportTextUtils.getI18nText("ep_sdk_verification_code", "验证码"));
        smsCodeEt.setContentViewHint(
                EpassportTextUtils.getI18nText("ep_sdk_input_sms_verification_code", "输入短信验证码"));

        bindBut = (Button) view.findViewById(R.id.bindBut);
        bindBut.setText(EpassportTextUtils.getI18nText("ep_sdk_next_step", StringUtils.getString(R.string.epassport_next_step)));
        bindBut.setBackgroundResource(BizThemeManager.THEME.getBtnDrawableResId());
        mStepView = (StepView) view.findViewById(R.id.step_header);
        // Two fixed step titles; getTitle returns null for any position past the array instead of
        // throwing.
        mStepView.setAdapter(new StepView.StepAdapter() {
            String[] titles = {
                    EpassportTextUtils.getI18nText("ep_sdk_verify_original_phone_number", StringUtils.getString(R.string.epassport_check_previous_phone)),
                    EpassportTextUtils.getI18nText("ep_sdk_bind_new_phone_number",
                            StringUtils.getString(R.string.epassport_bind_new_phone))};

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public String getTitle(int position) {
                if (position < titles.length) {
                    return titles[position];
                } else {
                    return null;
                }
            }
        });
        // Starts the header at step 0, matching the first ViewFlipper child that holds the
        // old-phone fields.
        mStepView.setStepPosition(currentStep);
        mFlipper = (ViewFlipper) view.findViewById(R.id.mFlipper);
        int oldInterId = getOldInterCode();
        String oldNumber = getOldPhoneNum();
        // For example, inter_code 86 and phone_num "13800000000" display "+86 13800000000"; a
        // missing phone_num extra concatenates as the text "null".
        oldPhoneEt.setText("+" + oldInterId + " " + oldNumber);
        // The countdown buttons must exist before initViewEvent, because RxTextView.textChanges
        // emits the current text on subscription and the handler immediately calls
        // codeDownButton.setEnabled.
        addOldSmsCodeEtRightView();
        addSmsCodeEtRightView();
        addMobileLeftView();
        initViewEvent();
        TextView btnPhoneInactive = (TextView) view.findViewById(R.id.btn_phone_inactive);
        // The theme decides whether the inactive-phone entry is offered at all.
        btnPhoneInactive.setVisibility(BizThemeManager.THEME.isShowInactivePhoneBtn() ? View.VISIBLE : View.GONE);
        btnPhoneInactive.setText(EpassportTextUtils.getI18nText("ep_sdk_phone_number_disabled_v2", StringUtils.getString(R.string.whether_phone_out_of_service)));
        btnPhoneInactive.setOnClickListener(v -> {
            // Starts the lookup with a null account; results come back through
            // onGetCustomerAcctInfoByAcctSuccess or onGetCustomerAcctInfoByAcctFailed and go to
            // the delegate.
            presenter.findCustomerAcctInfoByAcct(null);
            Map<String, Object> val = new HashMap<>();
            Map<String, Object> custom = new HashMap<>();
            custom.put("accountId", bizAcctId);
            val.put("custom", custom);
            // Click tracking carries a nested "custom" map with the accountId, the same shape used
            // by the other events in this class.
            StatUtil.onClick("42229329", "c_merchant_hdslfe9k", "b_merchant_ldjrloo2_mc", val);

        });
    }

    private void addOldSmsCodeEtRightView() {

        if (oldSmsCodeEt == null) {
            return;
        }
        // Send-code button for the old phone, 110dp wide, centered vertically and placed at the
        // right of the code field.
        oldCodeDownButton = new CountdownButton(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewUtils.dp2px(getContext(), 110), LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        oldCodeDownButton.setLayoutParams(params);
        oldCodeDownButton.setTextColor(BizThemeManager.THEME.getSendSmsThemeColor());
        oldCodeDownButton.setTextSize(14);
        oldCodeDownButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.epassport_color_transparent));
        oldCodeDownButton.setText(EpassportTextUtils.getI18nText("ep_sdk_get_verification_code", StringUtils.getString(R.string.epassport_retrieve_code)));
        oldCodeDownButton.setNeedThemeColor(true);
        // throttleFirst ignores further taps for one second after a tap, so a quick double tap
        // sends a single SMS request; the number is read from the intent on every tap.
        presenter.getSubscription().add(RxView.clicks(oldCodeDownButton)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(aVoid -> presenter.sendSMSCaptchaToOldPhone(getOldInterCode(), getOldPhoneNum())));
        // When the countdown finishes the button becomes clickable again so the user can request
        // another code.
        oldCodeDownButton.setCompletionListener(() -> {
            oldCodeDownButton.setButtonEnabled();
        });
        oldSmsCodeEt.addRightView(oldCodeDownButton);
    }

    private void addSmsCodeEtRightView() {
        if (smsCodeEt == null) {
            return;
        }
        codeDownButton = new CountdownButton(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewUtils.dp2px(getContext(), 110), LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        codeDownButton.setLayoutParams(params);
        codeDownButton.setTextColor(BizThemeManager.THEME.getSendSmsThemeColor());
        codeDownButton.setTextSize(14);
        codeDownButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.epassport_color_transparent));
        codeDownButton.setText(EpassportTextUtils.getI18nText("ep_sdk_get_verification_code", StringUtils.getString(R.string.epassport_retrieve_code)));
        codeDownButton.setNeedThemeColor(true);
        // Uses interCode and the trimmed new-number text as they are at tap time, so changing the
        // dropdown after typing still takes effect.
        presenter.getSubscription().add(RxView.clicks(codeDownButton)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(aVoid -> presenter.sendSMSCaptcha(interCode, getPhoneNum())));
        codeDownButton.setCompletionListener(() -> {
            codeDownButton.setButtonEnabled();
        });
        smsCodeEt.addRightView(codeDownButton);
    }

    private void addMobileLeftView() {
        if (phoneEt == null) {
            return;
        }
        // The default until the user picks a different entry; it also stays in effect if the
        // dropdown cannot be created.
        interCode = 86;
        interCodeDropDown =
                com.meituan.epassport.base.ui.ViewUtils.interCodeDropDown(getActivity(), EPassportConstants.INTER_CODE_ARRAY,
                        getString(R.string.epassport_phone_inter_code_default),
                        object -> {
                            // Only MobileDropModel selections update both the label and interCode;
                            // any other object is ignored, leaving the previous code.
                            if (object instanceof MobileDropModel) {
                                MobileDropModel model = (MobileDropModel) object;
                                interCodeDropDown.setText(model.getNickName());
                                interCode = model.getValue();
                            }
                        });
        // With a null dropdown the field gets no left view and interCode remains 86.
        if (interCodeDropDown != null) {
            phoneEt.addLeftView(interCodeDropDown);
        }
    }

    private void initViewEvent() {
        actionBar.showLeftImage();

        // The new-phone send-code button is enabled only while the text passes
        // RegularUtils.isMobileSimple, re-checked on every edit.
        presenter.getSubscription().add(RxTextView.textChanges(phoneEt.getEditText())
                .subscribe(charSequence ->
                        codeDownButton.setEnabled(RegularUtils.isMobileSimple(charSequence.toString()))));

        presenter.getSubscription().add(RxView.clicks(bindBut)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(aVoid -> {
                    // Step 0 asks the presenter to verify the old phone; only
                    // onVerifyOldPhoneBySmsSuccess moves the screen on to step 1.
                    if (currentStep == 0) {
                        presenter.verifyOldPhoneBySms(getOldInterCode(), getOldPhoneNum(), getOldSMSCaptcha());
                        Map<String, Object> val = new HashMap<>();
                        Map<String, Object> custom = new HashMap<>();
                        custom.put("accountId", bizAcctId);
                        val.put("custom", custom);
                        StatUtil.onClick("42229329", "c_merchant_hdslfe9k", "b_merchant_b8uf4ep3_mc", val);
                    } else if (currentStep == 1) {
                        // Step 1 submits the new number with its code; the outcome arrives through
                        // the bind callbacks below, including the already-bound dialog and the
                        // submitted-request dialog.
                        presenter.bindMobile(interCode, getPhoneNum(),
                                getSMSCaptcha(), 0);
                        Map<String, Object> val = new HashMap<>();
                        Map<String, Object> custom = new HashMap<>();
                        custom.put("accountId", bizAcctId);
                        val.put("custom", custom);
                        StatUtil.onClick("42229329", "c_merchant_hdslfe9k", "b_merchant_wzgjb6dk_mc", val);
                    }

                }));

        // 设置完成按钮不可点击， 只有两个edittext都有内容的时候才可点击
        presenter.getSubscription().add(Observable.combineLatest(RxTextView.textChanges(oldPhoneEt.getEditText()), RxTextView.textChanges(oldSmsCodeEt.getEditText()), RxTextView.textChanges(phoneEt.getEditText()), RxTextView.textChanges(smsCodeEt.getEditText()),
                (changeEvent, changeEvent2,  changeEvent3,changeEvent4) -> {
                    // combineLatest emits after each of the four fields has emitted, which happens
                    // at subscription, and again on any edit. For example, in step 0 non-blank old
                    // phone and old code give true. currentStep is read only when an edit occurs,
                    // which is why goNextStep disables the button itself.
                    if (currentStep == 0) {
                        return StringUtils.isNotBlank(changeEvent, changeEvent2);
                    } else {
                        return StringUtils.isNotBlank(changeEvent3, changeEvent4);
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> bindBut.setEnabled(aBoolean)));
    }

    @Override
    public void onSendSMSCaptchaToOldPhoneSuccess() {
        // The countdown starts only after the send succeeded, so a failed request leaves the
        // button ready to retry.
        if(oldCodeDownButton != null){
            oldCodeDownButton.startTicker();
        }
    }

    @Override
    public void onSendSMSCaptchaToOldPhoneFailed(Throwable throwable) {
        // Nothing is shown once the host activity is finishing.
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        // The plugin hook gets the first chance; returning true means it handled the error and the
        // default toasts are skipped.
        if (EPassportManagerPlugins.getEPassportBindPhoneHook()
                .onSendSMSCaptchaToOldPhoneFailed(getFragmentActivity(), throwable)) {
            return;
        }
        // Shows the throwable's message when present, and for a ServerException also its server
        // error text.
        if (throwable.getMessage() != null) {
            showToast(throwable.getMessage());
        }
        if (throwable instanceof ServerException) {
            showToast(((ServerException) throwable).getErrorMsg());
        }
    }

    @Override
    public void onSendSMSCaptchaSuccess() {
        if(codeDownButton != null){
            codeDownButton.startTicker();
        }
    }

    @Override
    public void onSendSMSCaptchaFailed(Throwable throwable) {
        // The same guard-then-hook order as the other failure callbacks; only ServerException
        // errors produce a toast here.
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        if (EPassportManagerPlugins.getEPassportBindPhoneHook()
                .onSendSMSCaptchaFailed(getFragmentActivity(), throwable)) {
            return;
        }
        if (throwable instanceof ServerException) {
            showToast(((ServerException) throwable).getErrorMsg());
        }
    }

    /**
     * The only place currentStep grows, reached solely from onVerifyOldPhoneBySmsSuccess. The step
     * header and flipper advance together, and the button is relabeled. It is disabled because the
     * enable combiner only re-evaluates after one of the new-phone fields changes.
     */
    private void goNextStep() {
        currentStep++;
        mStepView.setStepPosition(currentStep);
        mFlipper.showNext();
        bindBut.setText(EpassportTextUtils.getI18nText("ep_sdk_complete", StringUtils.getString(R.string.epassport_complete)));
        bindBut.setEnabled(false);
    }

    @Override
    public void onVerifyOldPhoneBySmsSuccess() {
        // The success toast is shown before switching to the new-phone step.
        ToastUtil.show(getFragmentActivity(),
                EpassportTextUtils.getI18nText("ep_sdk_phone_number_verification_successful", StringUtils.getString(R.string.epassport_mobile_verify_success)));
        goNextStep();
    }

    @Override
    public void onVerifyOldPhoneBySmsFailed(Throwable throwable) {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        if (EPassportManagerPlugins.getEPassportBindPhoneHook()
                .onVerifyOldPhoneBySmsFailed(getFragmentActivity(), throwable)) {
            return;
        }
        if (throwable instanceof ServerException) {
            showToast(((ServerException) throwable).getErrorMsg());
        }
    }

    @Override
    public void onCurrentAccountAlreadyBinded(final Map<String, String> param,String currMobile) {
        // The dialog receives the currently bound mobile under the "content" argument.
        EPassportAlreadyBindPhoneDialog dialog = new EPassportAlreadyBindPhoneDialog();

        Bundle bundle = new Bundle();
        bundle.putString("content", currMobile);
        dialog.setArguments(bundle);
        dialog.setListener(new EPassportAlreadyBindPhoneDialog.OnDialogButtonClickListener() {
            @Override
            public void onConfirm() {
                // Adds forcebind=1 to the same parameter map the presenter supplied and resubmits
                // it; cancel leaves the user on step 1 with nothing sent.
                param.put("forcebind", String.valueOf(1));
                presenter.bindMobile(param);
            }

            @Override
            public void onCancel() {
            }
        });
        // Shown with getFragmentManager, the host's manager rather than this fragment's child
        // manager.
        dialog.show(getFragmentManager(), "dialog");
    }

    @Override
    public void onBindPhoneSuccess(String username, String mobile) {
        // Skips all work if the activity is already finishing.
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        // If the hook reports it handled success, the toast and finish are left to it; otherwise
        // the host activity is closed.
        if (EPassportManagerPlugins.getEPassportBindPhoneHook().onBindPhoneSuccess(getFragmentActivity(), username, mobile)) {
            return;
        }
        ToastUtil.show(getFragmentActivity(), EpassportTextUtils.getI18nText("ep_sdk_bind_success", StringUtils.getString(R.string.epassport_bind_success)) );
        getFragmentActivity().finish();
    }

    @Override
    public void onBindPhoneFailed(Throwable throwable) {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        // The hook can take over bind failures; otherwise only ServerException errors show their
        // server message.
        if (EPassportManagerPlugins.getEPassportBindPhoneHook().onBindMobileFailed(getFragmentActivity(), throwable)) {
            return;
        }
        if (throwable instanceof ServerException) {
            showToast(((ServerException) throwable).getErrorMsg());
        }
    }

    @Override
    public void onHaveQualificationBindSubmit(Throwable throwable) {
        // Bind is reported as failed with a notice that the change request was submitted; the
        // button dismisses the dialog and closes the host activity.
        TipsDialog.newDialog(getFragmentActivity())
                .setTitle(EpassportTextUtils.getI18nText("ep_sdk_bind_failed", StringUtils.getString(R.string.epassport_phone_bind_fail)))
                .setTips(EpassportTextUtils.getI18nText("ep_sdk_change_request_submitted", "您的变更申请已提交，我们已将相关信息发送至商家法人、签约人预留手机进行认证，待其完成确认后即可完成变更流程，请耐心等候！"))
                .setButton(EpassportTextUtils.getI18nText("ep_sdk_i_know", StringUtils.getString(R.string.epassport_i_know)), dialog -> {
                    dialog.dismiss();
                    getActivity().finish();
                }).show();
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        // Returns null while the fragment is not attached, as getActivity does.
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

    private int getOldInterCode() {
        // Reads the old number's country code from the intent extra "inter_code", falling back to
        // BizConstants.getDefaultInterCode() when absent.
        return getFragmentActivity().getIntent().getIntExtra("inter_code", BizConstants.getDefaultInterCode());
    }
    @Override
    public void onStart() {
        super.onStart();
        // Page-start tracking sent each time the fragment starts, carrying the same accountId
        // payload as the click events.
        Map<String, Object> val = new HashMap<>();
        Map<String, Object> custom = new HashMap<>();
        custom.put("accountId", bizAcctId);
        val.put("custom", custom);
        StatUtil.onPageStart("42229329",
                "c_merchant_hdslfe9k",
                val);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the presenter release its work after the fragment's own teardown.
        presenter.onDestroy();
    }

    private String getOldPhoneNum() {
        // Returns null when the intent has no "phone_num" extra.
        return getFragmentActivity().getIntent().getStringExtra("phone_num");
    }

    private String getPhoneNum() {
        // Trimmed so surrounding spaces never reach the send-code or bind requests.
        return phoneEt.getText().trim();
    }

    private String getOldSMSCaptcha() {
        // Trimmed old-phone code passed to verifyOldPhoneBySms in step 0.
        return oldSmsCodeEt.getText().trim();
    }

    private String getSMSCaptcha() {
        // Trimmed new-phone code passed to bindMobile in step 1.
        return smsCodeEt.getText().trim();
    }

    @Override
    public void onGetCustomerAcctInfoByAcctSuccess(CustomerAccountInfo bizAcct) {
        // The lookup result handling lives in the delegate; this fragment only relays the
        // callback.
        findCustomerAcctByAcctViewDelegate.onGetCustomerAcctInfoByAcctSuccess(bizAcct);
    }

    @Override
    public void onGetCustomerAcctInfoByAcctFailed(Throwable throwable) {
        findCustomerAcctByAcctViewDelegate.onGetCustomerAcctInfoByAcctFailed(throwable);
    }

    @Override
    public void onGetRequestCodeSuccess(String requestCode) {
        findCustomerAcctByAcctViewDelegate.onGetRequestCodeSuccess(requestCode);
    }

    @Override
    public void onGetRequestCodeFailed(Throwable throwable) {
        findCustomerAcctByAcctViewDelegate.onGetRequestCodeFailed(throwable);
    }

    @Override
    public void onGetResponseCodeSuccess(String responseCodePath) {
        findCustomerAcctByAcctViewDelegate.onGetResponseCodeSuccess(responseCodePath);
    }

    @Override
    public void onGetResponseCodeFailed() {
        findCustomerAcctByAcctViewDelegate.onGetResponseCodeFailed();
    }

    /**
     * Bind-state results are accepted but not acted on by this screen.
     */
    @Override
    public void onQueryBindStateSuccess(BizInfoResult bizInfoResult) {

    }

    @Override
    public void onQueryBindStateFailed(Throwable throwable) {

    }

}
