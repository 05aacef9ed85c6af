/*
 * Provides the sign-up form: a phone field with a country-code drop-down, an SMS captcha field
 * with a send button, a register button and a login link. Clicks pass the stripped field values to
 * EPassportSignUpPresenter, which calls back through the IEPassportSignUpView methods here with
 * loading, success and failure results. Each result is first offered to a hook from
 * EPassportSdkPlugins, and the default toast, dialog or navigation runs only when the hook does
 * not consume it. After a successful SMS send, a 60-second CaptchaTimer locks the captcha button
 * and shows a countdown. The presenter is created in onCreate and its requests are dropped in
 * onDestroy.
 */
package com.meituan.epassport.base.signup;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.R;
import com.meituan.epassport.base.constants.EPassportConstants;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.plugins.EPassportSdkPlugins;
import com.meituan.epassport.base.staterx.StateObservable;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.ui.PrivacyView;
import com.meituan.epassport.base.ui.SimpleActionBar;
import com.meituan.epassport.base.utils.DensityUtil;
import com.meituan.epassport.base.utils.LifecycleUtils;
import com.meituan.epassport.base.utils.StringUtils;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.base.widgets.EPassportFormEditText;
import com.meituan.epassport.base.widgets.dropdown.EPassportDropDown;
import com.meituan.epassport.base.widgets.dropdown.MobileDropModel;

import java.lang.ref.WeakReference;
import java.util.List;

public class EPassportSignUpFragment extends BaseFragment implements EPassportFormEditText
        .EditTextChange, IEPassportSignUpView {

    /**
     * Server error code for which onSignUpFailed offers a login-or-change-number dialog instead of
     * a plain toast.
     */
    private static final int HAVE_SIGN_UP = 1047;

    private EPassportFormEditText phoneForm;
    private EPassportFormEditText captchaForm;
    private TextView registerButton;
    private PrivacyView privacyView;

    private TextView captchaButton;
    /**
     * At most one timer drives the captcha button: it is replaced on each successful send and
     * cancelled in onDestroy.
     */
    private CaptchaTimer captchaTimer;
    private EPassportSignUpPresenter signUpPresenter;
    /**
     * Starts at 86 and is overwritten by the value of the drop-down item the user picks; it is
     * sent with every SMS and sign-up request.
     */
    private int interCode = 86;
    private String titleName;
    private String smallTitleName;
    private boolean isShowLogin = true;

    /**
     * The values live only in fields, not in the arguments Bundle, and are applied when initView
     * runs.
     */
    public static EPassportSignUpFragment instance(String titleName, String smallTitileName, boolean ifshow) {
        EPassportSignUpFragment fragment = new EPassportSignUpFragment();
        fragment.setShowLogin(ifshow);
        fragment.setTitleName(titleName);
        fragment.setSmallTitleName(smallTitileName);
        return fragment;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public void setSmallTitleName(String smallTitleName) {
        this.smallTitleName = smallTitleName;
    }

    public void setShowLogin(boolean showLogin) {
        isShowLogin = showLogin;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the view exists so that every click handler wired in initView can call
        // it.
        signUpPresenter = new EPassportSignUpPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_sign_up_fragment_layout, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }


    /**
     * Binds views from the layout, applies the title texts, builds the captcha button and country
     * drop-down in code, and wires all listeners.
     */
    protected void initView(View view) {

        SimpleActionBar bar =  view.findViewById(R.id.title_bar);
        TextView titleView = view.findViewById(R.id.title_view);
        TextView smallTitleView =  view.findViewById(R.id.title_view_small);

        // An empty title leaves whatever text the layout already gives the title view.
        if (!TextUtils.isEmpty(titleName)){
            titleView.setText(this.titleName);
        }

        if (TextUtils.isEmpty(smallTitleName)){
            smallTitleView.setVisibility(View.GONE);
        }else{
            smallTitleView.setVisibility(View.VISIBLE);
            smallTitleView.setText(this.smallTitleName);
        }

        phoneForm = view.findViewById(R.id.user_register_phone);
        captchaForm = view.findViewById(R.id.user_register_captcha);
        registerButton = view.findViewById(R.id.user_register_button_submit);
        TextView loginView = view.findViewById(R.id.user_register_login);
        privacyView = view.findViewById(R.id.privacy_view);

        registerButton.setBackgroundResource(BizThemeManager.THEME.getBtnDrawableResId());

        // Parsed with Html.fromHtml so that markup inside the string resource is rendered rather
        // than shown literally.
        loginView.setText(Html.fromHtml(getString(R.string.epassport_sign_up_submit_login)));
        if (this.isShowLogin){
            loginView.setVisibility(View.VISIBLE);
        }else{
            loginView.setVisibility(View.GONE);
        }
        // The captcha button starts disabled; resetRegisterBtnState enables it once the phone
        // field has text, and the timer overrides that while counting down.
        captchaButton = new TextView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        captchaButton.setLayoutParams(params);
        captchaButton.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.epassport_sign_up_color_get_captcha));
        captchaButton.setEnabled(false);
        captchaButton.setTextSize(14.0f);
        captchaButton.setText(R.string.epassport_retrieve_code);
        captchaForm.addRightView(captchaButton);
        captchaButton.setOnClickListener((view1) -> getCaptcha());
        phoneForm.addLeftView((interCodeDropDown()));
        registerButton.setOnClickListener(v -> register());
        // Does nothing if the activity is finishing; otherwise the plugin hook may handle the
        // click, and only if it returns false is the SDK login activity started.
        loginView.setOnClickListener(v -> {
            if (LifecycleUtils.isActivityFinish(getActivity())) {
                return;
            }
            if (!EPassportSdkPlugins.getEPassportSignUpHook().onLoginClick(getActivity())) {
                EPassportSdkManager.startLoginActivity(getContext());
            }
        });
        phoneForm.setTextChangeListener(this);
        captchaForm.setTextChangeListener(this);
        // Enter on key-down is always consumed, so it never falls through to the default action,
        // but it submits only when the register button is currently enabled.
        captchaForm.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (registerButton.isEnabled()) {
                    register();
                }
                return true;
            }
            return false;
        });

        bar.showLeftImage();
        // The register button's enabled state follows this combined chain of the privacy view and
        // both text fields; afterTextChange only touches the captcha button.
        StateObservable.assemble().appendObservable(privacyView)
                .appendTextView(phoneForm.getEditText())
                .appendTextView(captchaForm.getEditText())
                .subscribe(registerButton);
    }

    /**
     * Builds the country-code picker placed on the left of the phone field, initialised to the
     * default code string.
     */
    private View interCodeDropDown() {

        List<MobileDropModel> interCodes = EPassportConstants.INTER_CODE_ARRAY;

        EPassportDropDown<MobileDropModel> mobileDropDown = new EPassportDropDown<>(getFragmentActivity());
        mobileDropDown.setData(interCodes);
        mobileDropDown.setText(getString(R.string.epassport_phone_inter_code_default));
        Drawable icon = ContextCompat.getDrawable(getContext(), R.drawable.epassport_dropdown_arrow);
        mobileDropDown.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        // 12dp converted to pixels; setBounds is required because setCompoundDrawables draws with
        // the drawable's current bounds.
        int size = DensityUtil.dip2px(getContext(), 12.0f);
        mobileDropDown.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (icon != null) {
            icon.setBounds(0, 0, size, size);
            mobileDropDown.setCompoundDrawables(null, null, icon, null);
        }
        int dimen5 = DensityUtil.dip2px(getContext(), 5.0f);
        mobileDropDown.setPadding(dimen5, dimen5, dimen5, dimen5);

        // A click on a selected drop-down only clears the selection; otherwise it opens the list.
        mobileDropDown.setOnClickListener(v -> {
            if (v.isSelected()) {
                v.setSelected(false);
            } else {
                mobileDropDown.showDropDown();
            }
        });
        // Items that are not MobileDropModel are ignored, leaving both the label and interCode
        // unchanged.
        mobileDropDown.setOnItemClickListener(item -> {
            if (item instanceof MobileDropModel) {
                MobileDropModel dropModel = (MobileDropModel) item;
                mobileDropDown.setText(dropModel.getNickName());
                interCode = dropModel.getValue();
            }
        });
        return mobileDropDown;
    }

    /**
     * Despite the name, this method only toggles the captcha button, enabling it when the phone
     * field is not empty.
     */
    private void resetRegisterBtnState() {
        captchaButton.setEnabled(!phoneForm.checkIsEmpty());
    }

    /**
     * Spaces are removed from the phone number, so "12 34 56" becomes "123456". The captcha is
     * passed unchanged, with no emptiness check here.
     */
    private void register() {
        String captcha = captchaForm.getText();
        String phoneNumber = phoneForm.getText().replace(" ", "");
        signUpPresenter.signUp(interCode, phoneNumber, captcha);
    }

    /**
     * Returns false for a null form, or for text that is blank once spaces are removed; in that
     * case the form is also put into its error state with the need-phone message.
     */
    boolean checkMobile(EPassportFormEditText form) {
        if (form != null) {
            if (StringUtils.isBlank(form.getText().replace(" ", ""))) {
                form.setErrorMsg(form.getContext().getString(R.string.epassport_register_error_need_phone));
                form.setErrorViewState();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Validates the phone field first, so a blank number shows the field error and sends no
     * request.
     */
    private void getCaptcha() {
        if (!checkMobile(phoneForm)) {
            return;
        }
        String phoneNumber = phoneForm.getText().replace(" ", "");
        signUpPresenter.sendSms(interCode, phoneNumber);
    }

    /**
     * The hook is only notified, and its result is ignored. The old timer is cancelled before a
     * new one starts, so two countdowns never write to the button at once.
     */
    @Override
    public void onSendSmsSuccess() {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        EPassportSdkPlugins.getEPassportSignUpHook().onSendMsgSuccess(getActivity());
        if (getContext() != null){
            ToastUtil.show(getContext(), StringUtils.getString(R.string.epassport_sms_send_success));
        }
        if (captchaTimer != null) {
            captchaTimer.cancel();
        }
        captchaTimer = new CaptchaTimer(this);
        captchaTimer.start();
    }

    @Override
    public void onSendSmsFailed(Throwable e) {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        // A true result from the hook suppresses the toast. ServerException shows its error
        // message, other errors show getMessage(), and a null error shows nothing.
        if (!EPassportSdkPlugins.getEPassportSignUpHook().onSendMsgError(getActivity(), e)) {
            if (e instanceof ServerException) {
                showToast(((ServerException) e).getErrorMsg());
            } else if (e != null) {
                showToast(e.getMessage());
            }
        }
    }

    /**
     * The four-argument hook, which also receives the code and number, is asked first. If it
     * declines, the two-argument hook is asked, and the success toast appears only if that one
     * declines too.
     */
    @Override
    public void onSignUpSuccess(TokenBaseModel tokenBaseModel) {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        String phoneNumber = phoneForm.getText().replace(" ", "");
        if (EPassportSdkPlugins.getEPassportSignUpHook().onSignUpSuccess(getActivity(), tokenBaseModel, interCode, phoneNumber)) {
            return;
        }
        if (!EPassportSdkPlugins.getEPassportSignUpHook().onSignUpSuccess(getActivity(), tokenBaseModel)) {
            ToastUtil.show(getContext(), getString(R.string.epassport_register_success));
        }
    }

    @Override
    public void onSignUpFailed(Throwable e) {
        // The button is re-enabled before any other check, so this happens even when the activity
        // is finishing or a hook consumes the error.
        registerButton.setEnabled(true);
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        if (EPassportSdkPlugins.getEPassportSignUpHook().onSignUpFail(getActivity(), e)) {
            return;
        }

        // Errors that are not ServerException produce no message from this method.
        if (e instanceof ServerException) {
            ServerException serverException = (ServerException) e;
            if (serverException.getErrorCode() == HAVE_SIGN_UP) {
                // The positive button opens the login activity; the negative button has no
                // listener and just dismisses the dialog so another number can be entered.
                new AlertDialog.Builder(getContext())
                        .setTitle("温馨提示")
                        .setMessage(serverException.message)
                        .setPositiveButton("去登录", (dialog, which) -> EPassportSdkManager.startLoginActivity(getContext()))
                        .setNegativeButton("更换手机号", null)
                        .create()
                        .show();
            } else {
                ToastUtil.show(getContext(), serverException.message);
            }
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
    public void onPause() {
        super.onPause();
        // Forwarded for symmetry; the presenter's onPause is empty, so in-flight requests keep
        // running while paused.
        signUpPresenter.onPause();
    }

    @Override
    public void onDestroy() {
        // Stops the countdown so no further ticks reach this fragment's views.
        if (captchaTimer != null) {
            captchaTimer.cancel();
        }
        super.onDestroy();
        // Clears the presenter's subscriptions so that pending responses are not delivered to a
        // destroyed view.
        signUpPresenter.onDestroy();
    }

    @Override
    public void afterTextChange(Editable s) {
        resetRegisterBtnState();
    }


    /**
     * Counts down 60 seconds in 1-second ticks. It holds the fragment weakly so that a running
     * timer does not keep a destroyed fragment reachable.
     */
    private static class CaptchaTimer extends CountDownTimer {

        private static final long RETRY_TIME = 60 * 1000;
        private static final long DEFAULT_INTERVAL = 1000;
        private final WeakReference<EPassportSignUpFragment> weakReference;

        public CaptchaTimer(EPassportSignUpFragment fragment) {
            super(RETRY_TIME, DEFAULT_INTERVAL);
            this.weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void onFinish() {
            if (weakReference == null) {
                return;
            }
            EPassportSignUpFragment fragment = weakReference.get();
            if (fragment == null) {
                return;
            }
            // Restores the re-send label, the colour state list and the enabled state that onTick
            // overrode.
            fragment.captchaButton.setText(fragment.getString(R.string.epassport_sign_up_reget_mv));
            fragment.captchaButton.setTextColor(ContextCompat.getColorStateList(fragment.getContext(), R.color.epassport_sign_up_color_get_captcha));
            fragment.captchaButton.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (weakReference == null) {
                return;
            }
            EPassportSignUpFragment fragment = weakReference.get();
            if (fragment == null) {
                return;
            }

            // Uses a fixed grey while counting. Integer division truncates the remaining time:
            // 59,400 ms divided by 1000 gives 59, which is formatted into the countdown string.
            fragment.captchaButton.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.color_999999));
            fragment.captchaButton.setEnabled(false);
            fragment.captchaButton.setText(String.format(fragment.getString(R.string.epassport_sign_up_reget_mv_time), millisUntilFinished / DEFAULT_INTERVAL));
        }
    }
}
