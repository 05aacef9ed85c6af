/*
 * Drives a two-step screen for changing the bound phone number: the first step verifies the old
 * number with an SMS code, and the second sends a code to a new number and binds it. One bottom
 * button serves both steps; currentStep picks which presenter call it makes, and a ViewFlipper
 * shows the matching page. The presenter reports results back through the IEPassportBindPhoneView
 * callbacks. Those callbacks start the code timers, advance the step, or route errors through a
 * plugin hook, then the shared error handler.
 */
package com.meituan.epassport.libcore.modules.bindphone;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.R;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.BizConstants;
import com.meituan.epassport.core.error.PassportErrorHandler;
import com.meituan.epassport.core.view.business.SimpleActionBar;
import com.meituan.epassport.modules.bindphone.model.BizInfoResult;
import com.meituan.epassport.network.RxTransformer;
import com.meituan.epassport.plugins.callbacks.EpassportPlugins;
import com.meituan.epassport.base.utils.LifecycleUtils;
import com.meituan.epassport.base.utils.RegularUtils;
import com.meituan.epassport.base.utils.StringUtils;
import com.meituan.epassport.utils.ToastUtil;
import com.meituan.epassport.widgets.TimerTextView;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func4;

/**
 * 换绑手机号
 */
public class EPassportReBindPhoneFragment extends BaseFragment implements IEPassportBindPhoneView {


    public static EPassportReBindPhoneFragment instance() {
        return new EPassportReBindPhoneFragment();
    }

    /**
     * Created in onCreate, before onCreateView runs, because findView registers every Rx
     * subscription on this presenter's subscription container.
     */
    private EPassportBindPhonePresenter presenter;
    private SimpleActionBar actionBar;
    private Button bindBut;
    private EditText oldPhoneEt;
    private TimerTextView oldSmsCodeTtv;
    private EditText oldSmsCodeEt;
    private TextView interCodeTv;
    private EditText phoneEt;
    private TimerTextView smsCodeTtv;
    private EditText smsCodeEt;
    /**
     * Holds one page per step; goNextStep moves it forward in step with currentStep.
     */
    private ViewFlipper mFlipper;

    //当前是第几步 (0 第一步，1 第二步)
    private int currentStep = 0;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new EPassportBindPhonePresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epassport_fragment_rebind_phone, container, false);
        findView(view);
        return view;
    }

    private void findView(View v) {
        oldPhoneEt = (EditText) v.findViewById(R.id.oldPhoneEt);
        oldSmsCodeTtv = (TimerTextView) v.findViewById(R.id.oldSmsCodeTtv);
        oldSmsCodeEt = (EditText) v.findViewById(R.id.oldSmsCodeEt);
        interCodeTv = (TextView) v.findViewById(R.id.interCodeTv);
        actionBar = (SimpleActionBar) v.findViewById(R.id.action_bar);
        phoneEt = (EditText) v.findViewById(R.id.phoneEt);
        smsCodeTtv = (TimerTextView) v.findViewById(R.id.smsCodeTtv);
        smsCodeEt = (EditText) v.findViewById(R.id.smsCodeEt);
        bindBut = (Button) v.findViewById(R.id.bindBut);
        mFlipper = (ViewFlipper) v.findViewById(R.id.mFlipper);

        // The old number comes from the launching intent, not from user input. It is filled in
        // before initViewEvent subscribes, so the first textChanges emission already sees it and
        // can enable the old-phone code button.
        oldPhoneEt.setText(getOldPhoneNum());

        initViewEvent();
    }

    private void initViewEvent() {
        actionBar.setLeftImage(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentActivity().finish();
            }
        });

        // RxTextView.textChanges emits the current text as soon as it is subscribed. The send-code
        // button therefore starts enabled or disabled to match the field, and is only clickable
        // while the text passes RegularUtils.isMobileSimple.
        presenter.getSubscription().add(RxTextView.textChanges(phoneEt)
                .subscribe(new Action1<CharSequence>() {
                    @Override
                    public void call(CharSequence charSequence) {
                        smsCodeTtv.setEnabled(RegularUtils.isMobileSimple(charSequence.toString()));
                    }
                })
        );


        presenter.getSubscription().add(RxTextView.textChanges(oldPhoneEt)
                .subscribe(new Action1<CharSequence>() {
                    @Override
                    public void call(CharSequence charSequence) {
                        oldSmsCodeTtv.setEnabled(RegularUtils.isMobileSimple(charSequence.toString()));
                    }
                })
        );

        //老手机发送验证码
        presenter.getSubscription().add(RxView.clicks(oldSmsCodeTtv).
                throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        presenter.sendSMSCaptchaToOldPhone(
                                getOldInterCode(),
                                getOldPhoneNum()
                        );
                    }
                }));

        //绑定手机
        presenter.getSubscription().add(RxView.clicks(bindBut).
                throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // currentStep is read at click time. Before onVerifyOldPhoneBySmsSuccess
                        // advances it, the button verifies the old phone; afterwards the same
                        // button binds the new one.
                        if (currentStep == 0) {
                            presenter.verifyOldPhoneBySms(
                                    getOldInterCode(),
                                    getOldPhoneNum(),
                                    getOldSMSCaptcha()
                            );
                        } else if (currentStep == 1) {
                            // Binds the new number from the interCodeTv text, the new-number field
                            // and the new-code field, all trimmed by their getters.
                            presenter.bindMobile(
                                    getInterCode(),
                                    getPhoneNum(),
                                    getSMSCaptcha(),
                                    0);
                        }
                    }
                }));

        presenter.getSubscription().add(RxView.clicks(smsCodeTtv).
                throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        presenter.sendSMSCaptcha(getInterCode(), getPhoneNum());
                    }
                }));

        // Recomputes the button's enabled state whenever any of the four fields changes. Only the
        // two fields of the current step count. currentStep is read inside the function and is not
        // itself a stream. Advancing the step therefore leaves the last result in place until one
        // of the fields emits again.
        presenter.getSubscription().add(
                Observable
                        .combineLatest(
                                RxTextView.textChanges(oldPhoneEt),
                                RxTextView.textChanges(oldSmsCodeEt),
                                RxTextView.textChanges(phoneEt),
                                RxTextView.textChanges(smsCodeEt),
                                new Func4<CharSequence, CharSequence, CharSequence, CharSequence, Boolean>() {

                                    @Override
                                    public Boolean call(CharSequence oldPhone, CharSequence oldSmsCode,
                                                        CharSequence newPhone, CharSequence newSmsCode) {
                                        if(currentStep==0){
                                            return StringUtils.isNotBlank(
                                                    oldPhone, oldSmsCode);
                                        }else{
                                            return StringUtils.isNotBlank(
                                                    newPhone, newSmsCode);
                                        }
                                    }
                                })
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                bindBut.setEnabled(aBoolean);
                            }
                        })
        );
    }

    /**
     * Both bind-state query callbacks are part of the view interface, and this screen takes no
     * action on them.
     */
    @Override
    public void onQueryBindStateSuccess(BizInfoResult result) {

    }

    @Override
    public void onQueryBindStateFailed(Throwable e) {

    }

    @Override
    public void onSendSMSCaptchaToOldPhoneSuccess() {
        // The countdown starts only after the presenter confirms the code was sent, not on the
        // click.
        oldSmsCodeTtv.startTimer();
    }

    @Override
    public void onSendSMSCaptchaToOldPhoneFailed(Throwable e) {
        // The four failure handlers share one order. They stop if the activity is finishing, then
        // convert the error and give the plugin hook first chance. If the hook returns true, the
        // error is treated as handled. Otherwise nothing is shown unless the converted exception
        // exists and isShow() is true.
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        EpassportException ex = PassportErrorHandler.singleInstance().caughtException(e);
        boolean status = EpassportPlugins.getInstance().getEPassportBindPhoneHookV2().onSendSMSCaptchaToOldPhoneFailed(getFragmentActivity(), e);
        if (status) {
            return;
        }
        if (ex == null || !ex.isShow()) {
            return;
        }
        // Last stage for errors that the hook did not consume and that are marked for display.
        RxTransformer.accountAbnormalityHandle(this, e, 0);
    }

    @Override
    public void onSendSMSCaptchaSuccess() {
        smsCodeTtv.startTimer();
    }

    @Override
    public void onSendSMSCaptchaFailed(Throwable e) {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        EpassportException ex = PassportErrorHandler.singleInstance().caughtException(e);
        boolean status = EpassportPlugins.getInstance().getEPassportBindPhoneHookV2().onSendSMSCaptchaFailed(getFragmentActivity(), e);
        if (status) {
            return;
        }
        if (ex == null || !ex.isShow()) {
            return;
        }
        RxTransformer.accountAbnormalityHandle(this, e, 0);
    }

    /**
     * This is the only place currentStep changes. It always moves one step forward, from 0 to 1,
     * and there is no path back.
     */
    private void goNextStep() {
        currentStep++;
        mFlipper.showNext();
    }

    @Override
    public void onVerifyOldPhoneBySmsSuccess() {
        ToastUtil.show(getFragmentActivity(), getString(R.string.epassport_mobile_verify_success));
        // Reached only from step 0. It moves the UI to the new-number page.
        goNextStep();
    }

    @Override
    public void onVerifyOldPhoneBySmsFailed(Throwable e) {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        EpassportException ex = PassportErrorHandler.singleInstance().caughtException(e);
        boolean status = EpassportPlugins.getInstance().getEPassportBindPhoneHookV2().onVerifyOldPhoneBySmsFailed(getFragmentActivity(), e);
        if (status) {
            return;
        }
        if (ex == null || !ex.isShow()) {
            return;
        }
        RxTransformer.accountAbnormalityHandle(this, e, 0);
    }

    @Override
    public void onCurrentAccountAlreadyBinded(final Map<String, String> params, String mobile) {
        // Shown when the new number is already bound elsewhere. The mobile string is passed to the
        // dialog under the "content" key.
        EPassportAlreadyBindPhoneDialog dialog = new EPassportAlreadyBindPhoneDialog();
        Bundle bundle = new Bundle();
        bundle.putString("content", mobile);
        dialog.setArguments(bundle);
        dialog.setListener(new EPassportAlreadyBindPhoneDialog.OnDialogButtonClickListener() {
            @Override
            public void onConfirm() {
                // On confirm, the presenter's own request params are reused with forcebind set to
                // "1" and sent again through the map overload of bindMobile. Cancel leaves
                // everything as it is.
                params.put("forcebind", String.valueOf(1));
                presenter.bindMobile(params);
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show(getFragmentManager(), "EPassportAlreadyBindPhoneDialog");


    }

    @Override
    public void onBindPhoneSuccess(String prefixNumber, String number) {
        // The global callback runs before the lifecycle check, so the host app hears of the
        // success even if the activity is finishing. The number it gets is prefixNumber and number
        // joined with no separator.
        EPassportSDK.IBindPhoneCallback callback = AccountGlobal.INSTANCE.getBindPhoneCallback();
        if (callback != null) {
            callback.onBindPhoneSuccess(getFragmentActivity(), AccountGlobal.INSTANCE.getBindPhoneData(), (prefixNumber + number));
        }
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        // If the plugin hook returns true, it takes over the success path, and the default toast
        // and finish are skipped.
        boolean status = EpassportPlugins.getInstance().getEPassportBindPhoneHookV2().onBindPhoneSuccess(getFragmentActivity());
        if (status) {
            return;
        }
        ToastUtil.show(getFragmentActivity(), getString(R.string.epassport_bind_success));
        getFragmentActivity().finish();
    }

    @Override
    public void onBindPhoneFailed(Throwable e) {
        // As on success, the global failure callback runs before the finishing check and before
        // the plugin hook.
        EPassportSDK.IBindPhoneCallback callback = AccountGlobal.INSTANCE.getBindPhoneCallback();
        if (callback != null) {
            callback.onBindPhoneFailure(getFragmentActivity(), e);
        }
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        EpassportException ex = PassportErrorHandler.singleInstance().caughtException(e);
        boolean status = EpassportPlugins.getInstance().getEPassportBindPhoneHookV2().onBindMobileFailed(getFragmentActivity(), e);
        if (status) {
            return;
        }
        if (ex == null || !ex.isShow()) {
            return;
        }
        // Unlike the SMS failures, a bind failure ends in a toast of the converted message rather
        // than in accountAbnormalityHandle.
        showToast(ex.getShowMessage());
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

    /**
     * 旧手机号国际码
     */
    private int getOldInterCode() {
        // Reads the old number's country code from the launching intent. If the extra is absent,
        // it falls back to BizConstants.getDefaultInterCode().
        Intent intent = getFragmentActivity().getIntent();
        return intent.getIntExtra(BizConstants.INTER_CODE, BizConstants.getDefaultInterCode());
    }

    /**
     * 旧手机号
     */
    private String getOldPhoneNum() {
        Intent intent = getFragmentActivity().getIntent();
        // Intent.getStringExtra returns null when the extra is missing. That null reaches both the
        // old-phone field and the presenter calls.
        return intent.getStringExtra(BizConstants.PHONE_NUM);
    }

    /**
     * 旧手机号验证码
     */
    private String getOldSMSCaptcha() {
        return oldSmsCodeEt.getText().toString().trim();
    }

    /**
     * 国际码
     */
    private int getInterCode() {
        // Parses the displayed country code text with BizConstants.toNumberInt, so the label's
        // text must stay in a form that method accepts.
        return BizConstants.toNumberInt(interCodeTv.getText().toString().trim());
    }

    /**
     * 新手机号
     */
    private String getPhoneNum() {
        return phoneEt.getText().toString().trim();
    }

    /**
     * 新手机号验证码
     */
    private String getSMSCaptcha() {
        return smsCodeEt.getText().toString().trim();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Presenter teardown runs after the fragment's own onDestroy, and the presenter owns every
        // subscription registered in initViewEvent.
        presenter.onDestroy();
    }
}
