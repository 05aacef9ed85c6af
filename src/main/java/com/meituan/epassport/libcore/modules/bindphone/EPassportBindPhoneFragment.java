/*
 * Runs a bind-phone screen where the user enters a phone number and an SMS code, and passes both
 * to EPassportBindPhonePresenter. The presenter reports back through the IEPassportBindPhoneView
 * methods. The presenter must exist before the views are wired, because every Rx stream on this
 * screen is added to the presenter's subscription. Success and failure results go to the global
 * bind-phone callback in AccountGlobal and then to the plugin hook. A hook that returns true takes
 * over from the default toast, finish or error handling.
 */
package com.meituan.epassport.libcore.modules.bindphone;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

public class EPassportBindPhoneFragment extends BaseFragment implements IEPassportBindPhoneView {

    private TextView interCodeTv;
    private SimpleActionBar actionBar;
    private EditText phoneEt, smsCodeEt;
    private TimerTextView smsCodeTtv;
    private Button bindBut;

    /**
     * Created in onCreate, which runs before onCreateView, so it is already set when initViewEvent
     * registers its subscriptions.
     */
    private EPassportBindPhonePresenter presenter;

    public static EPassportBindPhoneFragment instance(){
        return new EPassportBindPhoneFragment();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new EPassportBindPhonePresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epassport_libcore_fragment_bind_phone, container, false);
        findView(view);
        return view;
    }

    private void findView(View view){
        interCodeTv = view.findViewById(R.id.interCodeTv);
        actionBar = view.findViewById(R.id.action_bar);
        phoneEt = view.findViewById(R.id.phoneEt);
        smsCodeTtv = view.findViewById(R.id.smsCodeTtv);
        smsCodeEt = view.findViewById(R.id.smsCodeEt);
        bindBut = view.findViewById(R.id.bindBut);
        // Must run after every findViewById above, since the subscriptions it sets up use these
        // fields.
        initViewEvent();
    }

    /**
     * throttleFirst drops taps that come within one second of an accepted tap, so a double tap
     * sends one request. combineLatest enables the bind button only after both fields have emitted
     * and both are non-blank.
     */
    private void initViewEvent(){
        //返回
        actionBar.setLeftImage(v -> getFragmentActivity().finish());

        //验证手机号合法性
        presenter.getSubscription().add(RxTextView.textChanges(phoneEt)
                .subscribe(charSequence -> {
                    String phoneNum = charSequence.toString();
                    // The send-code control is enabled only while the number passes
                    // RegularUtils.isMobileSimple, so an invalid number cannot request a code.
                    smsCodeTtv.setEnabled(RegularUtils.isMobileSimple(phoneNum));
                }));

        //绑定按钮
        presenter.getSubscription().add(RxView.clicks(bindBut)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> presenter.bindMobile(getInterCode(), getPhoneNum(),getSMSCaptcha(),1)));

        //发送验证码
        presenter.getSubscription().add(RxView.clicks(smsCodeTtv)
                .throttleFirst(1,TimeUnit.SECONDS)
                .subscribe(v -> presenter.sendSMSCaptcha(getInterCode(), getPhoneNum())));


        //绑定按钮控制
        presenter.getSubscription().add(
                Observable.combineLatest(
                        RxTextView.textChanges(phoneEt),
                        RxTextView.textChanges(smsCodeEt),
                        (phone, smsCode) -> StringUtils.isNotBlank(phone,smsCode))
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(enable -> bindBut.setEnabled(enable))
        );
    }


    /**
     * Returns getActivity(), which is null while the fragment is detached.
     */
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
    public void onQueryBindStateSuccess(BizInfoResult info) {

    }

    @Override
    public void onQueryBindStateFailed(Throwable err) {

    }

    @Override
    public void onSendSMSCaptchaToOldPhoneSuccess() {

    }

    @Override
    public void onSendSMSCaptchaToOldPhoneFailed(Throwable err) {
        // A failed send to the old phone goes straight to the account-abnormality handler, with no
        // lifecycle check or hook first.
        RxTransformer.accountAbnormalityHandle(this, err, 0);
    }

    @Override
    public void onVerifyOldPhoneBySmsSuccess() {

    }

    @Override
    public void onVerifyOldPhoneBySmsFailed(Throwable err) {

    }

    @Override
    public void onSendSMSCaptchaSuccess() {
        // The countdown starts only after a successful send, so a failed send leaves the control
        // clickable for a retry.
        smsCodeTtv.startTimer();
    }

    @Override
    public void onSendSMSCaptchaFailed(Throwable err) {
        // Nothing is shown once the host activity is finishing. Otherwise the hook gets the first
        // chance to handle the error, and the default handler runs only when the converted
        // exception is non-null and marked to show.
        if (!LifecycleUtils.isActivityFinish(getActivity())) {
            EpassportException expt = PassportErrorHandler.singleInstance().caughtException(err);
            if (!EpassportPlugins.getInstance().getEPassportBindPhoneHookV2().onSendSMSCaptchaFailed(getFragmentActivity(), err)) {
                if (expt != null && expt.isShow()) {
                    RxTransformer.accountAbnormalityHandle(this, err, 0);
                }
            }
        }
    }

    @Override
    public void onCurrentAccountAlreadyBinded(final Map<String, String> params, String message) {
        // The dialog offers to retry the bind with the same request parameters.
        EPassportAlreadyBindPhoneDialog phoneDialog = new EPassportAlreadyBindPhoneDialog();
        Bundle bundle = new Bundle();
        bundle.putString("content", message);
        phoneDialog.setArguments(bundle);
        phoneDialog.setListener(new EPassportAlreadyBindPhoneDialog.OnDialogButtonClickListener() {
            @Override
            public void onConfirm() {
                // Adds "forcebind" to the map that came from the presenter, then resends through
                // the map-taking bindMobile overload; cancelling leaves the screen unchanged.
                params.put("forcebind", "1");
                presenter.bindMobile(params);
            }

            @Override
            public void onCancel() {
            }
        });
        phoneDialog.show(getFragmentManager(), "EPassportAlreadyBindPhoneDialog");
    }

    @Override
    public void onBindPhoneSuccess(String bindPhone, String bindToken) {
        // The global callback is notified before the lifecycle check, so it runs even if the
        // activity is finishing. It receives bindPhone and bindToken joined into one string.
        EPassportSDK.IBindPhoneCallback bindPhoneCallback = AccountGlobal.INSTANCE.getBindPhoneCallback();
        if (bindPhoneCallback != null) {
            bindPhoneCallback.onBindPhoneSuccess(getFragmentActivity(), AccountGlobal.INSTANCE.getBindPhoneData(), bindPhone +bindToken);
        }
        if (!LifecycleUtils.isActivityFinish(getActivity())) {
            // When the hook returns false, the default path shows the success toast and closes the
            // activity.
            if (!EpassportPlugins.getInstance().getEPassportBindPhoneHookV2().onBindPhoneSuccess(getFragmentActivity())) {
                ToastUtil.show(getFragmentActivity(), getString(R.string.epassport_bind_success));
                getFragmentActivity().finish();
            }
        }
    }

    @Override
    public void onBindPhoneFailed(Throwable err) {
        // The global callback hears about the failure only when one is registered; the hook and
        // error display below run either way.
        EPassportSDK.IBindPhoneCallback bindPhoneCallback = AccountGlobal.INSTANCE.getBindPhoneCallback();
        if (bindPhoneCallback != null) {
            RxTransformer.accountAbnormalityHandle(this, err, 0);
            bindPhoneCallback.onBindPhoneFailure(getFragmentActivity(), err);
        }
        if (!LifecycleUtils.isActivityFinish(getActivity())) {
            EpassportException expt = PassportErrorHandler.singleInstance().caughtException(err);
            if (!EpassportPlugins.getInstance().getEPassportBindPhoneHookV2().onBindMobileFailed(getFragmentActivity(), err)) {
                if (expt != null && expt.isShow()) {
                    RxTransformer.accountAbnormalityHandle(this, err, 0);
                }
            }
        }
    }

    private int getInterCode(){
        // Reads the country code from the label text and converts it with
        // BizConstants.toNumberInt.
        return BizConstants.toNumberInt(interCodeTv.getText().toString().trim());
    }

    private String getPhoneNum(){
        // Trimmed so that surrounding spaces do not reach the presenter.
        return phoneEt.getText().toString().trim();
    }

    private String getSMSCaptcha(){
        return smsCodeEt.getText().toString().trim();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy, so the presenter, which holds the subscriptions added in
        // initViewEvent, gets its own onDestroy call when the fragment goes away.
        presenter.onDestroy();
    }
}
