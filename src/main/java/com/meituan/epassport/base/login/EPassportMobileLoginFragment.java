/*
 * Builds the phone-number login page. It has a phone field with a country-code dropdown, a captcha
 * field with a countdown button that requests an SMS code, a voice-code link and a login button.
 * Each tap is checked by checkFormEditText and then handed to the OnMobileLoginListener set
 * through setLoginListener; the fragment sends no requests itself. The dropdown writes interCode,
 * the SMS and voice actions write verifyType, and doLogin reads both. The countdown starts only
 * when the host calls startCount, so the host decides when a code counts as sent.
 */
package com.meituan.epassport.base.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.base.R;
import com.meituan.epassport.base.constants.EPassportConstants;
import com.meituan.epassport.base.staterx.StateObservable;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.ui.CountdownButton;
import com.meituan.epassport.base.ui.PrivacyView;
import com.meituan.epassport.base.ui.ViewUtils;
import com.meituan.epassport.base.utils.StringUtils;
import com.meituan.epassport.base.widgets.EPassportFormEditText;
import com.meituan.epassport.base.widgets.dropdown.EPassportDropDown;
import com.meituan.epassport.base.widgets.dropdown.MobileDropModel;

import java.util.concurrent.TimeUnit;

public class EPassportMobileLoginFragment extends BaseFragment {

    private Button loginBtn;
    private TextView voiceVerify;
    private EPassportFormEditText phoneForm;
    private EPassportFormEditText captchaForm;
    private EPassportDropDown interCodeDropDown;
    private CountdownButton codeDownButton;
    /**
     * Country calling code passed with every listener call. It is 86 until a MobileDropModel item
     * is picked in the dropdown.
     */
    private int interCode;
    private PrivacyView privacyView;

    /**
     * 验证方式:默认短信验证，点击语音验证后修改为 VOICE
     */
    private String verifyType = "SMS";
    /**
     * While this is null, the code button returns at once, and login and voice taps only run field
     * validation.
     */
    private OnMobileLoginListener loginListener;

    public void setLoginListener(OnMobileLoginListener loginListener) {
        this.loginListener = loginListener;
    }


    /**
     * Takes no arguments, so the listener and button text must be set afterwards through the
     * setters.
     */
    public static EPassportMobileLoginFragment instance() {
        return new EPassportMobileLoginFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_fragment_mobile_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    /**
     * The forms must be looked up before showMobileLeftView and addCaptchaFormRightView run,
     * because both return early when their form is still null.
     */
    protected void initView(View view) {
        phoneForm = view.findViewById(R.id.ep_input_mobile);
        captchaForm = view.findViewById(R.id.ep_input_smscode);
        loginBtn = view.findViewById(R.id.mobile_login_btn);
        voiceVerify = view.findViewById(R.id.tv_voice_login);
        loginBtn.setBackgroundResource(BizThemeManager.THEME.getBtnDrawableResId());
        privacyView = view.findViewById(R.id.privacy_view);

        showMobileLeftView();
        addCaptchaFormRightView();

        // throttleFirst keeps only the first tap in each one-second window, so a quick double tap
        // calls doLogin once.
        RxView.clicks(loginBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(aVoid -> {
                    doLogin();
                });


        RxView.clicks(voiceVerify)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(aVoid -> {
                    getVoiceCode();
                });
        // StateObservable is given the privacy view and both edit texts and is subscribed with
        // loginBtn, so the button's state follows those inputs.
        StateObservable.assemble()
                .appendObservable(privacyView)
                .appendTextView(phoneForm.getEditText())
                .appendTextView(captchaForm.getEditText())
                .subscribe(loginBtn);
    }

    private void showMobileLeftView() {
        if (phoneForm == null) {
            return;
        }
        // Default code, so a login that never touches the dropdown sends 86.
        interCode = 86;
        interCodeDropDown = ViewUtils.interCodeDropDown(getActivity(), EPassportConstants.INTER_CODE_ARRAY, getString(R.string.epassport_phone_inter_code_default),
                item -> {
                    // Items of any other type are ignored and leave both the label and interCode
                    // unchanged.
                    if (item instanceof MobileDropModel) {
                        MobileDropModel mobileDropModel = (MobileDropModel) item;
                        interCodeDropDown.setText(mobileDropModel.getNickName());
                        interCode = mobileDropModel.getValue();
                    }
                });

        // If ViewUtils returns no dropdown, the phone field gets no left view, but interCode still
        // holds 86.
        if (null != interCodeDropDown) {
            phoneForm.addLeftView(interCodeDropDown);
        }
    }

    private void addCaptchaFormRightView() {
        if (captchaForm == null) {
            return;
        }
        codeDownButton = new CountdownButton(getContext());
        LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        flp.gravity = Gravity.CENTER_VERTICAL;
        codeDownButton.setLayoutParams(flp);
        codeDownButton.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.epassport_sign_up_color_get_captcha));
        codeDownButton.setTextSize(14);
        codeDownButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.epassport_color_transparent));
        codeDownButton.setText(getString(R.string.epassport_retrieve_code));
        codeDownButton.setNeedThemeColor(true);

        // This tap only asks the listener to send the SMS. The countdown is not started here, and
        // stays off until the host calls startCount.
        codeDownButton.setOnClickListener((v) -> {
            if (loginListener == null) {
                return;
            }
            //mobile不能为空
            if (!checkFormEditText(phoneForm, true)) {
                showToast(R.string.epassport_mobile_can_not_be_null);
                return;
            }
            // Spaces are stripped, so a number typed as "138 0000 0000" is passed on as
            // "13800000000".
            String phone = phoneForm.getText().replace(" ", "");
            // Switches back from VOICE, so a login after asking for a new SMS code reports "SMS".
            verifyType = "SMS";
            loginListener.onSendSmsClick(interCode, phone);
        });

        // When the countdown ends, the button is enabled again so another code can be requested.
        codeDownButton.setCompletionListener(() -> codeDownButton.setButtonEnabled());

        captchaForm.addRightView(codeDownButton);
    }


    /**
     * Returns without calling the listener if either field is blank. Otherwise it sends the
     * space-stripped phone and captcha together with the current interCode and verifyType.
     */
    protected void doLogin() {
        if (!checkMobileLoginParams()) {
            return;
        }
        String phone = phoneForm.getText().replace(" ", "");
        String captcha = captchaForm.getText().replace(" ", "");
        if (loginListener != null) {
            loginListener.onLoginClick(interCode, phone, captcha, verifyType);
        }
    }

    private boolean checkMobileLoginParams() {
        // The phone is checked first. If both fields are empty, only the phone toast appears and
        // the captcha field is not marked, because the method returns early.
        if (!checkFormEditText(phoneForm, true)) {
            showToast(R.string.epassport_login_phone_number_hint);
            return false;
        }
        if (!checkFormEditText(captchaForm, false)) {
            showToast(R.string.epassport_retrieve_code_hint);
            return false;
        }
        return true;
    }

    /**
     * Unlike the SMS button, validation runs and verifyType changes to VOICE even when no listener
     * is set.
     */
    private void getVoiceCode() {
        if (!checkFormEditText(phoneForm, true)) {
            showToast(R.string.epassport_mobile_can_not_be_null);
            return;
        }
        String phone = phoneForm.getText().replace(" ", "");
        // Later logins from this page send "VOICE" until an SMS code is requested again.
        verifyType = "VOICE";
        if (loginListener != null) {
            loginListener.onSendVoiceClick(interCode, phone);
        }
    }

    /**
     * 校验 formEditText
     *
     * @param formEditText 需要校验的 editText
     * @param isPhone      是否是查询手机号
     */
    private boolean checkFormEditText(EPassportFormEditText formEditText, boolean isPhone) {
        if (formEditText != null) {
            // Spaces are removed before the blank test, so a field holding only spaces is flagged
            // as empty. The caller then shows its own toast.
            if (StringUtils.isBlank(formEditText.getText().replace(" ", ""))) {
                if (isPhone) {
                    formEditText.setErrorMsg(formEditText.getContext().getString(R.string.epassport_register_error_need_phone));
                } else {
                    formEditText.setErrorMsg(formEditText.getContext().getString(R.string.epassport_register_error_need_captcha));
                }
                formEditText.setErrorViewState();
                return false;
            }
            return true;
        }
        // A missing form counts as failed, but no error state is shown on it.
        return false;
    }

    /**
     * The host calls this once it decides a code went out. Before the captcha view is built, it
     * does nothing.
     */
    public void startCount() {
        if (null != codeDownButton) {
            codeDownButton.startTicker();
        }
    }

    /**
     * Has no effect before initView has found the button.
     */
    public void setLoginBtnText(String text) {
        if (loginBtn == null) {
            return;
        }
        loginBtn.setText(text);
    }
}
