/*
 * Drives a phone-number sign-up screen. It reads mobile, SMS code and password from edit texts,
 * checks them locally, and passes them with the chosen international dialing code to
 * EPassportRegisterPresenter, which answers through the IEPassportRegisterView callbacks below.
 * The presenter is created in onCreate and the views are bound in onViewCreated, and every click
 * handler is wired there, so no request can start before the fields exist. The popup listener
 * keeps the dialing-code label and the interCode field in step. Each result callback also notifies
 * the register hook from EpassportPlugins, and for sign-up results the hook may replace the
 * default toast-and-finish handling.
 */
package com.meituan.epassport.libcore.modules.register;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.R;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.constants.BizConstants;
import com.meituan.epassport.core.error.PassportErrorHandler;
import com.meituan.epassport.core.view.CountdownButton;
import com.meituan.epassport.base.utils.ViewUtils;
import com.meituan.epassport.core.view.business.SimpleActionBar;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.plugins.callbacks.EpassportPlugins;
import com.meituan.epassport.base.utils.LifecycleUtils;
import com.meituan.epassport.base.utils.RegularUtils;
import com.meituan.epassport.base.utils.StringUtils;
import com.meituan.epassport.widgets.popupListWindow.PopupListAdapter;
import com.meituan.epassport.widgets.popupListWindow.PopupListWindowManager;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class EPassportRegisterFragment extends BaseFragment implements IEPassportRegisterView {

    private EditText mMobileEt;

    private EditText mSmsCodeEt;

    private EditText mPasswordEt;

    private TextView mInterCode;

    private ImageView mInterCodeArrowIv;

    private CountdownButton mCountdownButton;

    private View mRegisterBtn;

    /**
     * Starts at the default code, then initInterCodePop overwrites it with the popup's
     * selected-or-default value, and a popup selection changes it again; it is sent with both the
     * SMS and the sign-up request.
     */
    private int interCode = BizConstants.getDefaultInterCode();

    /**
     * Created lazily, once; it stays null if the activity was already finishing when
     * initInterCodePop ran, and showInterCodePop then does nothing.
     */
    private PopupListWindowManager mPopupListWindowManager;

    private EPassportRegisterPresenter mRegisterPresenter;

    public static EPassportRegisterFragment instance() {
        return new EPassportRegisterFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter keeps this fragment as its view; the lifecycle methods below forward
        // onPause, onHiddenChanged and onDestroy to it.
        mRegisterPresenter = new EPassportRegisterPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_fragment_register, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mMobileEt = view.findViewById(R.id.register_phone_input);
        mSmsCodeEt = view.findViewById(R.id.sms_code);
        mPasswordEt = view.findViewById(R.id.password);
        mInterCode = view.findViewById(R.id.register_country_code);
        mInterCodeArrowIv = view.findViewById(R.id.inter_code_arrow);
        initInterCodePop(view.findViewById(R.id.mobile_container));
        // throttleFirst keeps only the first tap in each one-second window, so a quick double tap
        // opens the popup once and sends one request.
        RxView.clicks(view.findViewById(R.id.inter_code_container)).throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe(any -> showInterCodePop());
        mCountdownButton = view.findViewById(R.id.button_getCode);
        // When the countdown ends, the button is enabled again so the user can ask for another
        // code.
        mCountdownButton.setCompletionListener(() -> mCountdownButton.setButtonEnabled());
        RxView.clicks(mCountdownButton).throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe(any -> doSendSmsCode());
        SimpleActionBar simpleActionBar = view.findViewById(R.id.action_bar);
        simpleActionBar.setLeftImage(o -> back());
        mRegisterBtn = view.findViewById(R.id.register_btn);
        RxView.clicks(mRegisterBtn).throttleFirst(1L, TimeUnit.SECONDS).subscribe(o -> register());
    }

    private void doSendSmsCode() {
        if (checkSendSmsParams()) {
            // The mobile number is read from the field again at this point, so it matches what was
            // just validated.
            mRegisterPresenter.sendSms(interCode, getMobile());
        }
    }

    /**
     * Checks only the phone number; it shows a toast for the first rule that fails and returns
     * false, so no SMS request is made.
     */
    private boolean checkSendSmsParams() {
        if (TextUtils.isEmpty(getMobile())) {
            showToast(StringUtils.getString(R.string.epassport_register_error_need_phone));
            return false;
        }
        if (!RegularUtils.isMobileSimple(getMobile())) {
            showToast(R.string.epassport_mobile_illegle);
            return false;
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        mRegisterPresenter.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mRegisterPresenter.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        mRegisterPresenter.onHiddenChanged(hidden);
    }

    private void register() {
        if (checkRegisterParams()) {
            // The phone number is sent both as the login name and as the mobile, so the new
            // account's login is the phone number.
            mRegisterPresenter.register(getMobile(), interCode, getMobile(), getSmsCode(), getPassword());
        }
    }

    /**
     * The checks run in order and stop at the first failure, so only one toast appears; with an
     * empty code and an empty password, only the captcha message is shown.
     */
    private boolean checkRegisterParams() {
        if (TextUtils.isEmpty(getMobile())) {
            showToast(StringUtils.getString(R.string.epassport_register_error_need_phone));
            return false;
        }
        if (!RegularUtils.isMobileSimple(getMobile())) {
            showToast(R.string.epassport_mobile_illegle);
            return false;
        }
        if (TextUtils.isEmpty(getSmsCode())) {
            showToast(StringUtils.getString(R.string.epassport_register_error_need_captcha));
            return false;
        }
        if (TextUtils.isEmpty(getPassword())) {
            showToast(StringUtils.getString(R.string.epassport_register_error_need_password));
            return false;
        }
        if (!RegularUtils.isPassword(getPassword())) {
            showToast(R.string.epassport_password_rule);
            return false;
        }
        return true;
    }

    private String getSmsCode() {
        return ViewUtils.getText(mSmsCodeEt);
    }

    private String getPassword() {
        return ViewUtils.getText(mPasswordEt);
    }

    private String getMobile() {
        return ViewUtils.getText(mMobileEt);
    }

    private void back() {
        // Skips the call when the activity is already finishing.
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        getActivity().finish();
    }

    /**
     * locatedView is the mobile container, where the popup is placed.
     */
    private void initInterCodePop(View locatedView) {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        if (mPopupListWindowManager == null) {
            mPopupListWindowManager = new PopupListWindowManager<>(getActivity());
        }

        mPopupListWindowManager.setPopWindowListener(new PopupListWindowManager.PopWindowListener<Integer>() {

            @Override
            public void onShowing() {
                mInterCodeArrowIv.setImageResource(R.drawable.epassport_ic_arrow_up);
            }

            @Override
            public void onItemClick(PopupListAdapter.ItemModel<Integer> model) {
                // Items without a value are ignored, because assigning a null Integer to the int
                // field would throw a NullPointerException on unboxing.
                if (model == null || model.getValue() == null) {
                    return;
                }
                // A value of 86 is shown as "+86".
                mInterCode.setText(String.format(Locale.getDefault(), "+%d", model.getValue()));
                interCode = model.getValue();
            }

            @Override
            public void onDismiss() {
                mInterCodeArrowIv.setImageResource(R.drawable.epassport_ic_arrow_down);
            }
        });
        mPopupListWindowManager.initSelf(locatedView, BizConstants.COUNTRY_INTER_CODE_LIST, R.layout.epassport_poplist_item);
        // The label and the field are both set from the same selected-or-default entry, so the
        // shown code matches the one sent.
        mInterCode.setText(BizConstants.toNumberStr(mPopupListWindowManager.getSelectedOrDefault()));
        interCode = BizConstants.toNumberInt(mPopupListWindowManager.getSelectedOrDefault());
    }

    private void showInterCodePop() {
        if (mPopupListWindowManager != null) {
            mPopupListWindowManager.showListPopupWindow(true);
        }
    }

    @Override
    public void onSendSmsSuccess() {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        // The countdown starts only on success, so after a failed send the button stays usable for
        // another try.
        EpassportPlugins.getInstance().getEPassportRegisterHookV2().onSendSmsSuccess(getActivity());
        showToast(StringUtils.getString(R.string.epassport_sms_send_success));
        startTicker();
    }

    private void startTicker() {
        if (mCountdownButton != null) {
            mCountdownButton.startTicker();
        }
    }


    @Override
    public void onSendSmsFailed(Throwable e) {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        // The handler may return null; a toast appears only for a non-null exception marked to be
        // shown, while the hook gets the result even when it is null.
        EpassportException caught = PassportErrorHandler.singleInstance().caughtException(e);
        if (caught != null && caught.isShow()) {
            showToast(caught.getShowMessage());
        }
        EpassportPlugins.getInstance().getEPassportRegisterHookV2().onSendSmsFailed(getActivity(), caught);
    }

    @Override
    public void onRegisterSuccess(User user) {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        // A true result means the hook handled the success itself; otherwise the default toast is
        // shown and the activity is closed.
        if (!EpassportPlugins.getInstance().getEPassportRegisterHookV2().onRegisterSuccess(getActivity(), user)) {
            showToast(StringUtils.getString(R.string.epassport_register_success));
            getActivity().finish();
        }
    }

    @Override
    public void onRegisterFailed(Throwable e) {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        EpassportException caught = PassportErrorHandler.singleInstance().caughtException(e);
        // As on success, the toast appears only when the hook returns false.
        if (!EpassportPlugins.getInstance().getEPassportRegisterHookV2().onRegisterFailed(getActivity(), caught)) {
            if (caught != null && caught.isShow()) {
                showToast(caught.getShowMessage());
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
}
