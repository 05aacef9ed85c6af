/*
 * Runs a screen for binding a phone number to the account: a country-code dropdown and phone
 * field, an SMS-code field with a countdown send button, and a completion button. onCreate builds
 * the presenter, and onCreateView inflates the layout and wires each widget so its clicks call the
 * presenter. The selected calling code lives in interCode, which the dropdown updates and each
 * request reads when it is sent. Result callbacks first offer the outcome to the bind-phone hook
 * from EPassportManagerPlugins. The fragment shows its own toast, dialog or finish only when the
 * hook returns false.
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

import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.base.constants.EPassportConstants;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.staterx.StateObservable;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.ui.CountdownButton;
import com.meituan.epassport.base.ui.SimpleActionBar;
import com.meituan.epassport.base.utils.EpassportTextUtils;
import com.meituan.epassport.base.utils.RegularUtils;
import com.meituan.epassport.base.utils.StringUtils;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.base.utils.ViewUtils;
import com.meituan.epassport.base.widgets.EPassportFormEditText;
import com.meituan.epassport.base.widgets.dropdown.EPassportDropDown;
import com.meituan.epassport.base.widgets.dropdown.MobileDropModel;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.TipsDialog;
import com.meituan.epassport.manage.customer.model.CustomerAccountInfo;
import com.meituan.epassport.manage.forgot.model.BizInfoResult;
import com.meituan.epassport.manage.plugins.EPassportManagerPlugins;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;

public class EPassportBindPhoneFragment extends BaseFragment implements IEPassportRebindPhoneView {
    private SimpleActionBar actionBar;
    private EPassportFormEditText phoneEt;
    private EPassportFormEditText smsCodeEt;
    private Button bindBut;
    private CountdownButton codeDownButton;
    private EPassportRebindPhonePresenter presenter;
    /**
     * Calling code sent with every SMS and bind request; it is set in addMobileLeftView and then
     * changed only by dropdown selections.
     */
    private int interCode;
    private EPassportDropDown interCodeDropDown;


    public static EPassportBindPhoneFragment instance() {
        return new EPassportBindPhoneFragment();
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before onCreateView wires the click handlers that call it, so those
        // handlers always find a presenter; onDestroy releases it.
        presenter = new EPassportRebindPhonePresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.epassport_fragment_bind_phone, container, false);
        findView(view);
        return view;
    }

    private void findView(final View view) {
        actionBar = (SimpleActionBar) view.findViewById(R.id.action_bar);
        actionBar.setTitle(EpassportTextUtils.getI18nText(
                "ep_sdk_bind_phone_number", StringUtils.getString(R.string.epassport_bind_phone)));
        phoneEt = (EPassportFormEditText) view.findViewById(R.id.phoneEt);
        phoneEt.setLabelViewText(EpassportTextUtils.getI18nText("ep_sdk_phone_number", "手机号"));
        phoneEt.setContentViewHint(EpassportTextUtils.getI18nText("ep_sdk_input_phone_number", "输入手机号"));
        smsCodeEt = (EPassportFormEditText) view.findViewById(R.id.smsCodeEt);
        smsCodeEt.setLabelViewText(EpassportTextUtils.getI18nText("ep_sdk_verification_code", "验证码"));
        smsCodeEt.setContentViewHint(EpassportTextUtils.getI18nText("ep_sdk_input_sms_verification_code", "输入短信验证码"));
        bindBut = (Button) view.findViewById(R.id.bindBut);
        bindBut.setText(EpassportTextUtils.getI18nText("ep_sdk_complete", StringUtils.getString(R.string.epassport_complete)));
        bindBut.setBackgroundResource(BizThemeManager.THEME.getBtnDrawableResId());

        // The SMS countdown button must exist before initViewEvent runs, because the phone text
        // listener set up there enables and disables codeDownButton.
        addMobileLeftView();
        addSmsCodeEtRightView();
        initViewEvent();
    }

    private void addSmsCodeEtRightView() {
        // Without the SMS field there is nowhere to attach the button, so codeDownButton stays
        // unset.
        if (smsCodeEt == null) {
            return;
        }

        codeDownButton = new CountdownButton(getContext());
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewUtils.dp2px(getContext(), 110.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        codeDownButton.setLayoutParams(params);
        codeDownButton.setTextColor(BizThemeManager.THEME.getSendSmsThemeColor());
        codeDownButton.setTextSize(14.0F);
        codeDownButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.epassport_color_transparent));
        codeDownButton.setText(EpassportTextUtils.getI18nText(
                "ep_sdk_get_verification_code", StringUtils.getString(R.string.epassport_retrieve_code)));
        // throttleFirst lets the first click in each one-second window through and drops the rest,
        // so a double tap sends one SMS request; code and phone are read at click time.
        RxView.clicks(codeDownButton).throttleFirst(1, TimeUnit.SECONDS).subscribe(
                aVoid -> presenter.sendSMSCaptcha(interCode, getPhoneNum()));
        // When the countdown finishes, the button is made clickable again so the user can request
        // another code.
        codeDownButton.setCompletionListener(() -> codeDownButton.setButtonEnabled());

        smsCodeEt.addRightView(codeDownButton);
    }

    private void addMobileLeftView() {
        if (phoneEt == null) {
            return;
        }

        // Starting calling code used until the user picks an entry from the dropdown.
        interCode = 86;
        interCodeDropDown = com.meituan.epassport.base.ui.ViewUtils.interCodeDropDown(getActivity(), EPassportConstants.INTER_CODE_ARRAY, getString(R.string.epassport_phone_inter_code_default), selected -> {
            // Selections that are not MobileDropModel are ignored, leaving both the label and
            // interCode unchanged.
            if (selected instanceof MobileDropModel) {
                MobileDropModel obj = (MobileDropModel) selected;
                interCodeDropDown.setText(obj.getNickName());
                interCode = obj.getValue();
            }
        });
        phoneEt.addLeftView(interCodeDropDown);
    }

    private void initViewEvent() {
        actionBar.showLeftImage();

        // The send-code button is enabled only while the current phone text passes
        // RegularUtils.isMobileSimple, so each edit re-checks it.
        RxTextView.textChanges(phoneEt.getEditText()).subscribe(charSequence ->
                codeDownButton.setEnabled(RegularUtils.isMobileSimple(charSequence.toString())));

        // Same one-second throttle as the SMS button, so rapid taps submit only one bind request
        // with the trimmed phone and code.
        RxView.clicks(bindBut).throttleFirst(1, TimeUnit.SECONDS).
                subscribeOn(AndroidSchedulers.mainThread()).
                subscribe(aVoid -> presenter.bindMobile(interCode, getPhoneNum(), getSMSCaptcha(), 0));

        // Drives bindBut from the state of both the phone and SMS-code text fields.
        StateObservable.assemble().appendTextView(phoneEt.getEditText()).appendTextView(smsCodeEt.getEditText()).subscribe(bindBut);
    }

    @Override
    public void onSendSMSCaptchaSuccess() {
        // Null only when the SMS field was missing and no countdown button was built.
        if (codeDownButton != null) {
            codeDownButton.startTicker();
        }
    }

    @Override
    public void onSendSMSCaptchaFailed(Throwable error) {
        // The hook gets the error first; if it returns true the fragment does nothing more, and
        // otherwise only a ServerException produces a toast, while any other error stays silent.
        if (!EPassportManagerPlugins.getEPassportBindPhoneHook()
                .onSendSMSCaptchaFailed(getFragmentActivity(), error)
                && error instanceof ServerException) {
            showToast(((ServerException) error).getErrorMsg());
        }
    }

    @Override
    public void onBindPhoneSuccess(String verifyTicket, String mobile) {
        // If the hook does not take over, the default path toasts success and closes the host
        // activity.
        if (!EPassportManagerPlugins.getEPassportBindPhoneHook()
                .onBindPhoneSuccess(getFragmentActivity(), verifyTicket, mobile)) {
            ToastUtil.show(getFragmentActivity(), EpassportTextUtils.getI18nText(
                    "ep_sdk_bind_success", StringUtils.getString(R.string.epassport_bind_success)));
            getFragmentActivity().finish();
        }
    }


    @Override
    public void onBindPhoneFailed(Throwable error) {
        // Same pattern as SMS failure: hook first, then a toast only for a ServerException.
        if (!EPassportManagerPlugins.getEPassportBindPhoneHook()
                .onBindMobileFailed(getFragmentActivity(), error)
                && error instanceof ServerException) {
            showToast(((ServerException) error).getErrorMsg());
        }
    }

    @Override
    public void onCurrentAccountAlreadyBinded(final Map<String, String> params, final String msg) {
        // Shown when the account already has a bound phone; the dialog text comes from msg through
        // the "content" argument.
        final EPassportAlreadyBindPhoneDialog dialog = new EPassportAlreadyBindPhoneDialog();
        final Bundle args = new Bundle();
        args.putString("content", msg);
        dialog.setArguments(args);
        dialog.setListener(new EPassportAlreadyBindPhoneDialog.OnDialogButtonClickListener() {
            @Override
            public void onConfirm() {
                // Adds forcebind=1 to the same params map passed in and resubmits it through the
                // map-based bindMobile, so the retry carries the original request fields.
                params.put("forcebind", String.valueOf(1));
                presenter.bindMobile(params);
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show(getFragmentManager(), "dialog");
    }

    @Override
    public void onHaveQualificationBindSubmit(Throwable error) {
        // Tells the user a change request was submitted for confirmation; the only button
        // dismisses the dialog and closes the activity.
        TipsDialog.newDialog(getFragmentActivity())
                .setTitle(EpassportTextUtils.getI18nText(
                        "ep_sdk_bind_failed", StringUtils.getString(R.string.epassport_phone_bind_fail)))
                .setTips(EpassportTextUtils.getI18nText("ep_sdk_change_request_submitted", "您的变更申请已提交，我们已将相关信息发送至商家法人、签约人预留手机进行认证，待其完成确认后即可完成变更流程，请耐心等候！"))
                .setButton(EpassportTextUtils.getI18nText("ep_sdk_i_know", StringUtils.getString(R.string.epassport_i_know)), (dialog) -> {
                    dialog.dismiss();
                    getActivity().finish();
                }).show();
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        // Lets the presenter and the plugin hook receive the host activity through the view
        // interface.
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
        // Releases the presenter after the fragment's own teardown.
        presenter.onDestroy();
    }

    private String getPhoneNum() {
        // Trimmed so stray spaces around the number are not sent to the presenter.
        return phoneEt.getText().trim();
    }

    private String getSMSCaptcha() {
        // Trimmed for the same reason before the code is submitted with the bind request.
        return smsCodeEt.getText().trim();
    }


    /**
     * The callbacks from here on are part of the shared view interface; this screen does no
     * account lookup or old-phone verification, so they do nothing.
     */
    @Override
    public void onGetCustomerAcctInfoByAcctSuccess(CustomerAccountInfo info) {

    }

    @Override
    public void onGetCustomerAcctInfoByAcctFailed(Throwable e) {

    }

    @Override
    public void onQueryBindStateSuccess(BizInfoResult result) {

    }

    @Override
    public void onQueryBindStateFailed(Throwable error) {

    }

    @Override
    public void onSendSMSCaptchaToOldPhoneSuccess() {

    }

    @Override
    public void onSendSMSCaptchaToOldPhoneFailed(Throwable error) {

    }

    @Override
    public void onVerifyOldPhoneBySmsSuccess() {

    }

    @Override
    public void onVerifyOldPhoneBySmsFailed(Throwable error) {

    }

    @Override
    public void onGetRequestCodeSuccess(String requestCode) {

    }

    @Override
    public void onGetRequestCodeFailed(Throwable error) {

    }

    @Override
    public void onGetResponseCodeSuccess(String responseCode) {

    }

    @Override
    public void onGetResponseCodeFailed() {

    }
}
