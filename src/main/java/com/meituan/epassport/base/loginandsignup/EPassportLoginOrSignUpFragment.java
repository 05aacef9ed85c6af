/*
 * Drives a phone-number login or sign-up screen with an optional WeChat path. The view collects a
 * country code, a mobile number and a verification code and passes them to
 * EPassportLoginOrSignUpPresenter, which reports back through the IEPassportLoginOrSignUpView
 * callbacks; a separate WeChat presenter requests a platform token and reports through the
 * IEPassportWXLoginView callbacks. Shared fields link the two flows: verifyType and isVoiceVerify
 * record whether the last code request was SMS or voice, and isBind makes the next login also
 * carry the WeChat code. Both presenters are created in onCreate and are paused and destroyed
 * along with the fragment.
 */
package com.meituan.epassport.base.loginandsignup;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.R;
import com.meituan.epassport.base.constants.EPassportConstants;
import com.meituan.epassport.base.error.EpassportException;
import com.meituan.epassport.base.error.PassportErrorHandler;
import com.meituan.epassport.base.login.EPassportChoseAccountLoginCallBack;
import com.meituan.epassport.base.login.chooseaccount.EPassportChoseAccountFragment;
import com.meituan.epassport.base.login.model.MobileInfoNew;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.network.model.MobileSwitchResponse;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.plugins.EPassportSdkPlugins;
import com.meituan.epassport.base.staterx.StateObservable;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.thirdparty.ThirdPartyHelper;
import com.meituan.epassport.base.thirdparty.loginbywx.EPassportWXLoginPresentDelegate;
import com.meituan.epassport.base.thirdparty.loginbywx.IEPassportWXLoginPresenter;
import com.meituan.epassport.base.thirdparty.loginbywx.IEPassportWXLoginView;
import com.meituan.epassport.base.ui.CountdownButton;
import com.meituan.epassport.base.ui.ViewUtils;
import com.meituan.epassport.base.utils.LifecycleUtils;
import com.meituan.epassport.base.utils.StringUtils;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.base.widgets.EPassportFormEditText;
import com.meituan.epassport.base.widgets.dropdown.EPassportDropDown;
import com.meituan.epassport.base.widgets.dropdown.MobileDropModel;

import java.util.concurrent.TimeUnit;

@SuppressWarnings("unused")
public class EPassportLoginOrSignUpFragment extends BaseFragment implements IEPassportLoginOrSignUpView, IEPassportWXLoginView {

    private EPassportLoginOrSignUpPresenter presenter;
    private IEPassportWXLoginPresenter wxLoginPresenter;
    private CountdownButton codeDownButton;
    private EPassportFormEditText phoneForm;
    private EPassportFormEditText captchaForm;
    private EPassportDropDown interCodeDropDown;
    /**
     * Country calling code sent with every code request and login. showMobileLeftView sets it to
     * 86, and the drop-down replaces it with the value of the chosen item.
     */
    private int interCode;

    /**
     * Sent with every login request; getVoiceCode sets it to "VOICE" and an SMS code request sets
     * it back to "SMS".
     */
    private String verifyType = "SMS";

    /**
     * Only onWXLoginNeedBind sets this. Once it is true, doLogin sends the WeChat-binding login
     * instead of the plain one.
     */
    private boolean isBind;

    private LinearLayout otherLoginLayout;

    /**
     * Starts from ThirdPartyHelper.getShowThirdParty() and decides in initView whether the
     * third-party row is shown. onWXLoginNeedBind later sets it to the opposite of showSwitch.
     */
    private boolean isOtherLoginVisible;

    private TextView wxInfoLayout;

    /**
     * True after a voice-code request and false after an SMS request. onSendSmsSuccess skips the
     * countdown while it is true.
     */
    private boolean isVoiceVerify = false;

    public static EPassportLoginOrSignUpFragment instance() {
        return new EPassportLoginOrSignUpFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new EPassportLoginOrSignUpPresenter(this);
        // The WeChat delegate is built with the bind type and scan URI held by
        // EPassportSdkManager.
        wxLoginPresenter = new EPassportWXLoginPresentDelegate(this, EPassportSdkManager.getThirdBindType(), EPassportSdkManager.getScanUri());
        isOtherLoginVisible = ThirdPartyHelper.getShowThirdParty();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_login_or_signup_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    /**
     * Has to run on the inflated view, because the later callbacks rely on the form, button and
     * layout fields it fills.
     */
    protected void initView(View view) {
        phoneForm = (EPassportFormEditText) view.findViewById(R.id.ep_input_mobile);
        captchaForm = (EPassportFormEditText) view.findViewById(R.id.ep_input_smscode);
        Button mobileLoginBtn = (Button) view.findViewById(R.id.mobile_login_btn);
        TextView tvVoiceLogin = (TextView) view.findViewById(R.id.tv_voice_login);
        mobileLoginBtn.setBackgroundResource(BizThemeManager.THEME.getBtnDrawableResId());
        showMobileLeftView();
        addCaptchaFormRightView();
        // throttleFirst lets the first tap through and drops any further taps for one second, so a
        // quick double tap sends only one request.
        RxView.clicks(mobileLoginBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(aVoid -> doLogin());
        RxView.clicks(tvVoiceLogin)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(aVoid -> getVoiceCode());

        otherLoginLayout = view.findViewById(R.id.third_platform_layout);
        if (isOtherLoginVisible) {
            otherLoginLayout.setVisibility(View.VISIBLE);
        } else {
            otherLoginLayout.setVisibility(View.GONE);
        }

        // Tapping the third-party icon asks the WeChat presenter for a platform token.
        RxView.clicks(view.findViewById(R.id.other_login_icon)).
                throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(o -> wxLoginPresenter.requestThirdPlatformToken());

        wxInfoLayout = view.findViewById(R.id.wx_info_layout);
        // Ties the login button's state to the phone and captcha edit texts through
        // StateObservable.
        StateObservable.assemble()
                .appendTextView(phoneForm.getEditText())
                .appendTextView(captchaForm.getEditText())
                .subscribe(mobileLoginBtn);
    }

    /**
     * Does nothing when the phone field was not found. It resets interCode to 86 before building
     * the drop-down, so the default label and the value start out together. Picking a
     * MobileDropModel whose value is 852 sets the label to that item's nickname and interCode to
     * 852. Any other selection object is ignored.
     */
    private void showMobileLeftView() {
        if (phoneForm == null) {
            return;
        }
        interCode = 86;
        interCodeDropDown = ViewUtils.interCodeDropDown(getActivity(),
                EPassportConstants.INTER_CODE_ARRAY,
                getString(R.string.epassport_phone_inter_code_default),
                obj -> {
                    if (obj instanceof MobileDropModel) {
                        MobileDropModel item = ((MobileDropModel) obj);
                        String nickName = item.getNickName();
                        interCodeDropDown.setText(nickName);
                        interCode = item.getValue();
                    }
                });
        // When no drop-down is returned, no left view is attached and interCode stays at 86.
        if (interCodeDropDown != null)
            phoneForm.addLeftView(interCodeDropDown);
    }

    /**
     * Puts a countdown "get code" button inside the captcha field. A tap validates the phone,
     * removes spaces, marks the request as SMS and asks the presenter for a code. The ticker does
     * not start here but in onSendSmsSuccess.
     */
    private void addCaptchaFormRightView() {
        if (captchaForm == null) {
            return;
        }
        codeDownButton = new CountdownButton(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        codeDownButton.setLayoutParams(layoutParams);
        ColorStateList colorStateList = ContextCompat.getColorStateList(getContext(), R.color.epassport_sign_up_color_get_captcha);
        codeDownButton.setTextColor(colorStateList);
        codeDownButton.setTextSize(14f);
        codeDownButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.epassport_color_transparent));
        codeDownButton.setText(getString(R.string.epassport_retrieve_code));
        codeDownButton.setNeedThemeColor(true);
        codeDownButton.setOnClickListener(v -> {
            if (!checkFormEditText(phoneForm, true)) {
                showToast(R.string.epassport_mobile_can_not_be_null);
                return;
            }
            // Spaces are removed before sending, so "138 0000 0000" is sent as "13800000000".
            String mobile = phoneForm.getText().replace(" ", "");
            isVoiceVerify = false;
            verifyType = "SMS";
            presenter.sendSmsCode(interCode, mobile);
        });
        // When the countdown ends, the button is enabled again so that a new code can be
        // requested.
        codeDownButton.setCompletionListener(() -> codeDownButton.setButtonEnabled());
        captchaForm.addRightView(codeDownButton);
    }

    /**
     * Validates both fields, strips spaces and passes the current verifyType. When isBind is set
     * and the WeChat presenter exists, the WeChat code from that presenter is sent as well.
     */
    protected void doLogin() {
        if (!checkMobileLoginParams()) {
            return;
        }
        final String mobile = phoneForm.getText().replace(" ", "");
        final String smsCode = captchaForm.getText().replace(" ", "");
        if (isBind && wxLoginPresenter != null) {
            presenter.mobileLoginOrSignUpWithBindWX(interCode, mobile, smsCode, verifyType, wxLoginPresenter.getWXCode());
        } else {
            presenter.mobileLoginOrSignUp(interCode, mobile, smsCode, verifyType);
        }
    }

    /**
     * The phone is checked first and the check stops there, so an empty phone shows only the phone
     * toast and error even when the captcha is also empty.
     */
    private boolean checkMobileLoginParams() {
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
     * Uses the same phone check as the SMS button but sets verifyType to VOICE and isVoiceVerify
     * to true. Because of that flag, a successful send starts no countdown.
     */
    private void getVoiceCode() {
        if (!checkFormEditText(phoneForm, true)) {
            showToast(R.string.epassport_mobile_can_not_be_null);
            return;
        }
        String mobile = phoneForm.getText().replace(" ", "");
        verifyType = "VOICE";
        isVoiceVerify = true;
        presenter.sendVoiceCode(interCode, mobile);
    }

    /**
     * Returns false for a null field, or for a field whose text is blank once spaces are removed,
     * so "   " counts as empty. In the blank case, isPhone selects either the phone or the captcha
     * error message, and the field is switched to its error state.
     */
    private boolean checkFormEditText(EPassportFormEditText formEditText, boolean isPhone) {
        if (formEditText != null) {
            String text = formEditText.getText().replace(" ", "");
            if (StringUtils.isBlank(text)) {
                if (isPhone) {
                    formEditText.setErrorMsg(
                            formEditText.getContext().getString(R.string.epassport_register_error_need_phone)
                    );
                } else {
                    formEditText.setErrorMsg(
                            formEditText.getContext().getString(R.string.epassport_register_error_need_captcha)
                    );
                }
                formEditText.setErrorViewState();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * The button exists only when the captcha field was found, so this guards against a null
     * button.
     */
    private void startCount() {
        if (codeDownButton != null) {
            codeDownButton.startTicker();
        }
    }

    /**
     * Ignored once the activity is finishing. Any successful code request shows the toast, but the
     * ticker starts only when the last request came from the SMS button.
     */
    @Override
    public void onSendSmsSuccess() {
        if (LifecycleUtils.isActivityFinish(getActivity()))
            return;
        showToast(R.string.epassport_login_send_sms_success);
        if(!isVoiceVerify) {
            startCount();
        }
    }

    /**
     * Only a ServerException shows its message. Any other throwable is shown nowhere here.
     */
    @Override
    public void onSendSmsFailed(Throwable throwable) {
        if (throwable instanceof ServerException) {
            showToast(((ServerException) throwable).getErrorMsg());
        }
    }

    /**
     * Finishing the activity closes the whole login screen. The empty check skips the toast when
     * the success string is empty.
     */
    @Override
    public void onLoginOrSignUpSuccess(TokenBaseModel loginModel) {
        if (LifecycleUtils.isActivityFinish(getActivity()))
            return;
        String message = getString(R.string.epassport_login_success);
        if (!TextUtils.isEmpty(message)) {
            showToast(message);
        }
        getActivity().finish();
    }

    @SuppressWarnings("SameParameterValue")
    @Override
    public void onNeedChooseAccount(MobileInfoNew mobileInfo,
                                    MobileSwitchResponse mobileSwitchResponse,
                                    boolean forcedDelegation,
                                    String delegationRole) {
        // Opens the account chooser as a child fragment, passing "THIRDPARTY_WX" and
        // delegationRole. forcedDelegation is not forwarded.
        EPassportChoseAccountFragment.of(getChildFragmentManager(),
                null, mobileInfo, mobileSwitchResponse, "THIRDPARTY_WX", delegationRole, new EPassportChoseAccountLoginCallBack() {
                    @Override
                    public boolean onLoginSuccess(TokenBaseModel tokenBaseModel) {
                        FragmentActivity activity = getActivity();
                        String mobile = phoneForm.getText().replace(" ", "");
                        // getActivity returns null after detaching, and instanceof is false for
                        // null, so nothing happens in that case.
                        if (activity instanceof FragmentActivity) {
                            // handleByHook is true when the mobile is empty, because the hook is
                            // then never called, or when the login hook returns false. In both
                            // cases this fragment shows the toast and finishes. Otherwise the hook
                            // has taken over.
                            boolean handleByHook = TextUtils.isEmpty(mobile) || !EPassportSdkPlugins.getEPassportLoginHook().onLoginSuccess(getFragmentActivity(), tokenBaseModel, interCode, mobile);
                            if (handleByHook) {
                                showToast(R.string.epassport_login_success);
                                getActivity().finish();
                            }
                        }
                        // The callback reports true whatever path was taken above.
                        return true;
                    }

                    @Override
                    public boolean onLoginFailure(Throwable throwable) {
                        // The raw throwable is turned into an EpassportException first. A toast
                        // appears only when the hook did not handle it, the exception is non-null
                        // and it is flagged to be shown.
                        EpassportException exception = PassportErrorHandler.singleInstance().caughtException(throwable);
                        boolean handleByHook = EPassportSdkPlugins.getEPassportLoginHook().onLoginFailure(getFragmentActivity(), exception);
                        if (!handleByHook && exception != null && exception.isShow()) {
                            showToast(exception.getShowMessage());
                        }
                        return true;
                    }
                });
    }

    /**
     * Same rule as onSendSmsFailed: only a ServerException shows its message.
     */
    @Override
    public void onLoginOrSignUpFailed(Throwable throwable) {
        if (throwable instanceof ServerException) {
            showToast(((ServerException) throwable).getErrorMsg());
        }
    }

    @Override
    public void onWxBindSuccess() {
    }

    @Override
    public void onWxBindFail(Throwable throwable) {
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }

    /**
     * Both loading methods leave the progress view alone once the activity is finishing.
     */
    @Override
    public void showLoading() {
        if (LifecycleUtils.isActivityFinish(getActivity()))
            return;
        showProgress(true);
    }

    @Override
    public void hideLoading() {
        if (LifecycleUtils.isActivityFinish(getActivity()))
            return;
        showProgress(false);
    }

    /**
     * For a ServerException, a centered toast shows the server message, or a fixed
     * WeChat-login-failed text when that message is empty. Other errors show nothing.
     */
    @Override
    public void onWXLoginFail(Throwable e) {
        if (e instanceof ServerException) {
            ServerException serverException = (ServerException) e;
            if (TextUtils.isEmpty(serverException.getErrorMsg())) {
                ToastUtil.showCenterToast(getFragmentActivity(), "微信登录失败");
            } else {
                ToastUtil.showCenterToast(getFragmentActivity(), serverException.getErrorMsg());
            }
        }
    }

    @Override
    public void onWXLoginSuccess(TokenBaseModel tokenBaseModel) {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }

        showToast(R.string.epassport_login_success);
        getActivity().finish();
    }

    /**
     * An empty code is ignored. Otherwise the WeChat presenter logs in on the platform with type
     * "WECHAT_MOBILE_APP" and this code.
     */
    @Override
    public void onWXCodeSuccess(String code) {
        if (TextUtils.isEmpty(code)) {
            return;
        }

        wxLoginPresenter.wxPlatformLogin("WECHAT_MOBILE_APP", code);
    }

    @Override
    public void onWXCodeFail() {

    }

    /**
     * The visibility flag is stored before the null check, so if the view does not exist yet,
     * initView applies it later. In that case the method returns before isBind is set. When
     * showSwitch is true the third-party row is hidden. Once the view exists, isBind is set and
     * the WeChat info text is shown.
     */
    @Override
    public void onWXLoginNeedBind(String code, boolean showSwitch) {
        isOtherLoginVisible = !showSwitch;
        if (otherLoginLayout == null) {
            return;
        }
        if (showSwitch) {
            otherLoginLayout.setVisibility(View.GONE);
        } else {
            otherLoginLayout.setVisibility(View.VISIBLE);
        }
        isBind = true;
        wxInfoLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Both presenters are paused before the fragment's own onPause runs. onDestroy below keeps the
     * same order.
     */
    @Override
    public void onPause() {
        presenter.onPause();
        wxLoginPresenter.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        presenter.onDestroy();
        wxLoginPresenter.onDestroy();
        super.onDestroy();
    }
}
