/*
 * Shows a dialog fragment where the user logs in with a phone number and a code delivered by voice
 * call. The static of() method swaps any existing instance in a FragmentManager for a new one that
 * carries the caller's callback. onCreateView wires the fields so that both buttons build a
 * MobileLoginInfo from the inputs and hand it to the presenter. The presenter reports back through
 * the four result methods, each of which first checks that the host activity is still alive. The
 * login and voice-code failure handlers give the callback first say and show a toast only when it
 * returns false. Lifecycle events go on to the presenter, and dismissal resets the callback to a
 * default.
 */
package com.meituan.epassport.libcore.modules.voice;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.R;
import com.meituan.epassport.V2SdkDelegate;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.BizConstants;
import com.meituan.epassport.core.controller.extra.ParamMeasureSpec;
import com.meituan.epassport.core.error.PassportErrorHandler;
import com.meituan.epassport.core.view.InputClearText;
import com.meituan.epassport.core.view.TickerInputText;
import com.meituan.epassport.base.utils.ViewUtils;
import com.meituan.epassport.core.view.business.SimpleActionBar;
import com.meituan.epassport.base.CommonDialogFragment;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.modules.login.model.SendSmsResult;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.plugins.callbacks.EPassportVoiceLoginCallBack;
import com.meituan.epassport.base.utils.LifecycleUtils;
import com.meituan.epassport.base.utils.StringUtils;
import com.meituan.epassport.utils.ToastUtil;

import java.util.concurrent.TimeUnit;

import rx.Observable;

public class EPassportVoiceLoginFragment extends CommonDialogFragment implements IEPassportVoiceLoginView {
    private static final String TAG = EPassportVoiceLoginFragment.class.getSimpleName();
    private EPassportVoiceLoginPresenter mPresenter;

    private Button mobileButton;
    private EditText verificationCode;
    private InputClearText phoneNumber;
    private TextView internCode;
    private TickerInputText phoneNumInputView;
    private SimpleActionBar mToolbar;
    /**
     * Starts as a default instance so the result handlers can call it without a null test;
     * setVoiceLoginCallBack ignores null and onDismiss puts in a fresh default.
     */
    private EPassportVoiceLoginCallBack mVoiceLoginCallBack = new EPassportVoiceLoginCallBack();

    /**
     * Returns false without doing anything when the manager is null or destroyed, and also when
     * any step throws, in which case it logs the error and shows a failure toast. Both
     * transactions use commitAllowingStateLoss, so it can run even after the host has saved its
     * state.
     */
    public static boolean of(FragmentManager fragmentManager, Bundle argument,
                             EPassportVoiceLoginCallBack epassportVoiceLoginCallBack) {
        if (fragmentManager != null && !fragmentManager.isDestroyed()) {
            try {
                // Flushes pending transactions so that a fragment added by an earlier,
                // still-pending call can be found by its tag and removed, rather than a second
                // copy being added beside it.
                fragmentManager.executePendingTransactions();
                EPassportVoiceLoginFragment f = (EPassportVoiceLoginFragment) fragmentManager.findFragmentByTag(EPassportVoiceLoginFragment.class.getSimpleName());
                if (f != null) {
                    fragmentManager.beginTransaction().remove(f).commitAllowingStateLoss();
                }
                // Created through reflection; any instantiation failure falls into the Throwable
                // catch below and yields false.
                EPassportVoiceLoginFragment fragment = EPassportVoiceLoginFragment.class.newInstance();
                // The callback and arguments are set before the add is committed, so they are in
                // place before the fragment's view is created.
                fragment.setVoiceLoginCallBack(epassportVoiceLoginCallBack);
                fragment.setArguments(argument);
                fragmentManager.beginTransaction()
                        .add(fragment, EPassportVoiceLoginFragment.class.getSimpleName())
                        .commitAllowingStateLoss();
                return true;
            } catch (Throwable e) {
                Log.e(TAG, "of: cannot show SMS verification fragment ", e);
                ToastUtil.show(V2SdkDelegate.application, V2SdkDelegate.application.getString(R.string.epassport_open_voice_code_fail));
                return false;
            }
        } else {
            return false;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epassport_v2_login_voice, container, false);
        init(view);
        ViewUtils.setApplicationBackground((ViewGroup) view.findViewById(R.id.root));
        return view;
    }

    private void init(View view) {
        // A new presenter is bound to this view each time the view is created; the lifecycle
        // overrides below forward to whichever one is current.
        mPresenter = new EPassportVoiceLoginPresenter(this);
        initMobileView(view);
        initViewAction();
        // Runs after the click listeners are wired. It restores a default callback when none is
        // set.
        checkCallBack();
    }

    private void checkCallBack() {
        if (mVoiceLoginCallBack == null) {
            mVoiceLoginCallBack = new EPassportVoiceLoginCallBack();
        }
    }

    private void initMobileView(View view) {
        mobileButton = view.findViewById(R.id.mobile_controller_btn);
        internCode = view.findViewById(R.id.international_code);
        verificationCode = view.findViewById(R.id.sms_code);
        phoneNumInputView = view.findViewById(R.id.container_phone);
        phoneNumber = view.findViewById(R.id.phone_number);
        phoneNumInputView.setCountDownButtonText(R.string.epassport_retrieve_voice_code);
        mToolbar = view.findViewById(R.id.weak_action_bar);
        // The same region test decides in produceMobile whether the international code is read
        // from this field or taken from the default.
        int visible = ParamMeasureSpec.isRegionVisible(mode()) ? View.VISIBLE : View.GONE;
        internCode.setVisibility(visible);
        // The countdown button only requests the voice code; the ticker itself starts in
        // onVoiceVerifySuccess and only when the server result says the code was sent.
        phoneNumInputView.setOnButtonClickListener((view1) -> {
            MobileLoginInfo mobileLoginInfo = produceMobile();
            mPresenter.mobileVoiceVerify(mobileLoginInfo);
        });
        // throttleFirst lets the first click in each one-second window through and drops the rest,
        // so a double tap sends one login request.
        RxView.clicks(mobileButton).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe((click) -> {
                    mPresenter.voiceLogin(produceMobile());
                });

        // The login button is only enabled once both the phone number and the code are filled in
        Observable.combineLatest(RxTextView.textChanges(phoneNumber), RxTextView.textChanges(verificationCode),
                (phone, code) -> StringUtils.isAllNotEmpty(phone, code))
                .subscribe((enable) -> mobileButton.setEnabled(enable));
    }

    /**
     * Builds the request from the current inputs. Part type stays 0 when the mode counts as a
     * local part type; otherwise it comes from the global account params. The mobile number is
     * read from the ticker input view, not from the phoneNumber field.
     */
    protected MobileLoginInfo produceMobile() {
        MobileLoginInfo mobileLoginInfo = new MobileLoginInfo();
        int partType = 0;
        if (!ParamMeasureSpec.isLocalPartType(mode())) {
            partType = AccountGlobal.INSTANCE.getAccountParams().getPartType();
        }
        if (ParamMeasureSpec.isRegionVisible(mode())) {
            mobileLoginInfo.setInterCode(BizConstants.toNumberInt(internCode.getText().toString()));
        } else {
            mobileLoginInfo.setInterCode(BizConstants.getDefaultInterCode());
        }
        mobileLoginInfo.setSmsCode(verificationCode.getText().toString());
        mobileLoginInfo.setMobile(phoneNumInputView.getText());
        mobileLoginInfo.setPartType(partType);
        return mobileLoginInfo;
    }

    private void initViewAction() {
        mToolbar.setLeftImage((View view) -> closeFragment());
    }

    /**
     * Does nothing when the fragment is detached. dismissAllowingStateLoss avoids the state-loss
     * exception, and any other throwable is logged rather than propagated.
     */
    private void closeFragment() {
        if (getActivity() == null) {
            return;
        }
        try {
            dismissAllowingStateLoss();
        } catch (Throwable e) {
            Log.e(TAG, "initViewAction: ", e);
        }
    }

    /**
     * Recomputed on every call, so view setup and produceMobile each read the mode as it is at
     * that moment.
     */
    public int mode() {
        return ParamMeasureSpec.produceLoginMode();
    }

    @Override
    public void onLoginSuccess(User user) {
        // When the activity is finishing, the user gets a toast and the callback is never told
        // about the login.
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            ToastUtil.show(V2SdkDelegate.application, getString(R.string.epassport_error_activity_finish));
            return;
        }
        // A true return means the callback handled the result; otherwise the default is a success
        // toast followed by finishing the host activity.
        if (!mVoiceLoginCallBack.onLoginSuccess(user)) {
            ToastUtil.show(V2SdkDelegate.application, getString(R.string.epassport_login_success));
            getActivity().finish();
        }
    }

    @Override
    public void onLoginFailed(Throwable throwable) {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            ToastUtil.show(V2SdkDelegate.application, getString(R.string.epassport_error_activity_finish));
            return;
        }
        EpassportException e = PassportErrorHandler.singleInstance().caughtException(throwable);
        // The error handler's result may be null; a toast appears only when the callback declines,
        // the exception exists and it is marked for display.
        if (!mVoiceLoginCallBack.onLoginFailure(e) && e != null && e.isShow()) {
            ToastUtil.show(V2SdkDelegate.application, e.getShowMessage());
        }
    }

    @Override
    public void onVoiceVerifySuccess(SendSmsResult smsResult) {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            ToastUtil.show(V2SdkDelegate.application, getString(R.string.epassport_error_activity_finish));
            return;
        }
        // Only a result of exactly 1 starts the countdown; a null result or any other value shows
        // the failure toast, and the callback is notified in both cases.
        if (smsResult != null && smsResult.getResult() == 1) {
            phoneNumInputView.startTicker();
            ToastUtil.show(V2SdkDelegate.application, getString(R.string.epassport_retrieve_voice_code_send));
        } else {
            ToastUtil.show(V2SdkDelegate.application, getString(R.string.epassport_retrieve_voice_code_fail));
        }
        mVoiceLoginCallBack.voiceVerifySuccess(smsResult);
    }

    @Override
    public void onVoiceVerifyFailed(Throwable throwable) {
        // Unlike the other handlers, this one returns silently with no toast when the activity is
        // finishing.
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        EpassportException e = PassportErrorHandler.singleInstance().caughtException(throwable);
        if (!mVoiceLoginCallBack.voiceVerifyFailure(e) && e != null && e.isShow()) {
            ToastUtil.show(V2SdkDelegate.application, e.getShowMessage());
        }
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }

    public EPassportVoiceLoginCallBack getVoiceLoginCallBack() {
        return mVoiceLoginCallBack;
    }

    public void setVoiceLoginCallBack(EPassportVoiceLoginCallBack voiceLoginCallBack) {
        // A null argument is ignored so the current, non-null callback stays in place.
        if (voiceLoginCallBack != null) {
            mVoiceLoginCallBack = voiceLoginCallBack;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The caller's callback is released after dismissal and a default one takes its place.
        mVoiceLoginCallBack = new EPassportVoiceLoginCallBack();
    }

    @Override
    public void onPause() {
        super.onPause();
        mPresenter.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        mPresenter.onHiddenChanged(hidden);
    }
}
