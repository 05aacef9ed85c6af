/*
 * Shows a screen where a logged-in account binds a mobile number with an SMS code, or skips
 * binding. The fragment builds the views, sets localized texts and turns taps and text edits into
 * presenter calls. The presenter runs the requests and reports back through the view methods here
 * (onSendSMSSuccess, onBindPhoneException, onSkipBind and the rest). Every Rx binding is added to
 * the presenter's CompositeSubscription, so the presenter must exist before findView runs, and its
 * onDestroy tears the bindings down. After a bind success or a skip, the replaceable callback
 * decides whether the host handles it; otherwise the fragment finishes its activity.
 */
package com.meituan.epassport.manage.loginbind;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.constants.EPassportConstants;
import com.meituan.epassport.base.login.model.AccountInfoNew;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.ui.SimpleActionBar;
import com.meituan.epassport.base.ui.ViewUtils;
import com.meituan.epassport.base.utils.EpassportTextUtils;
import com.meituan.epassport.base.utils.RegularUtils;
import com.meituan.epassport.base.utils.StringUtils;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.base.widgets.TimerTextView;
import com.meituan.epassport.base.widgets.dropdown.EPassportDropDown;
import com.meituan.epassport.base.widgets.dropdown.MobileDropModel;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.TipsDialog;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class EPassportLoginBindPhoneFragment extends BaseFragment implements IEPassportLoginBindPhoneView {

    private EPassportLoginBindPhonePresenter presenter;

    private TimerTextView smsCodeBtn;
    private Button bindBut;
    private TextView tvAccountTips, skipTv;
    private EditText phoneEt, codeEt;
    private EPassportDropDown interCodeDropDown;
    private FrameLayout interCodeLayout;
    /**
     * Selected international dialing code. It is set to 86 in addMobileLeftView and replaced when
     * the user picks another drop-down item.
     */
    private int interCode;
    private SimpleActionBar titleBar;

    /**
     * A default instance is in place until setBindPhoneCallback swaps it. A true return from its
     * methods means the host took over; false makes this fragment toast where needed and finish
     * the activity.
     */
    private EPassportLoginBindPhoneCallback bindPhoneCallback = new EPassportLoginBindPhoneCallback();

    public static EPassportLoginBindPhoneFragment instance() {
        return new EPassportLoginBindPhoneFragment();
    }

    public void setBindPhoneCallback(EPassportLoginBindPhoneCallback bindPhoneCallback) {
        this.bindPhoneCallback = bindPhoneCallback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in onCreateView, because findView → initViewEvent adds
        // subscriptions to presenter.getSubscription() during view creation.
        presenter = new EPassportLoginBindPhonePresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epassport_fragment_login_bind_phone, container, false);
        findView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter reads the account extras from the host activity's intent and calls
        // onInitBindInfo straight back on the same thread.
        presenter.initBindInfo(getFragmentActivity().getIntent());
    }

    @Override
    public void onInitBindInfo(AccountInfoNew accountInfoNew, String accountToken) {
        // 设置账号提示
        if (tvAccountTips != null && accountInfoNew != null) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("account", accountInfoNew.getLogin());
            // The localized text gets the login through the "account" parameter; the fallback
            // format string puts the same login in place of %s.
            String tips = EpassportTextUtils.getI18nText("ep_sdk_account_not_bind_phone_number",
                    params,
                    String.format("您的账号 %s 未绑定手机号，存在风险，绑定后可使用手机号登录",
                            accountInfoNew.getLogin()));
            tvAccountTips.setText(tips);
        }
    }

    /**
     * Each label and hint uses an i18n key with a string resource as fallback. Event wiring and
     * the drop-down come last because both depend on fields assigned above, such as
     * interCodeLayout and smsCodeBtn.
     */
    private void findView(View view) {
        tvAccountTips = view.findViewById(R.id.account_name_tips);
        titleBar = view.findViewById(R.id.title_bar);
        ((TextView) view.findViewById(R.id.tv_title)).setText(EpassportTextUtils.getI18nText("ep_sdk_bind_phone_number", StringUtils.getString(R.string.epassport_bind_phone)));//绑定手机
        ((TextView) view.findViewById(R.id.tv_mobile)).setText(EpassportTextUtils.getI18nText("ep_sdk_phone_number", StringUtils.getString(R.string.epassport_phone_bind_phone)));
        phoneEt = view.findViewById(R.id.phoneEt);
        phoneEt.setHint(EpassportTextUtils.getI18nText("ep_sdk_input_phone_number", StringUtils.getString(R.string.epassport_phone_bind_input_phone_tips)));
        ((TextView) view.findViewById(R.id.tv_code)).setText(EpassportTextUtils.getI18nText("ep_sdk_verification_code", StringUtils.getString(R.string.epassport_phone_bind_code)));
        smsCodeBtn = view.findViewById(R.id.smsCodeTtv);
        smsCodeBtn.setText(EpassportTextUtils.getI18nText("ep_sdk_get_verification_code", StringUtils.getString(R.string.epassport_retrieve_code)));
        codeEt = view.findViewById(R.id.codeEt);
        codeEt.setHint(EpassportTextUtils.getI18nText("ep_sdk_input_sms_verification_code", StringUtils.getString(R.string.epassport_phone_bind_input_code_tips)));
        bindBut = view.findViewById(R.id.bindBut);
        bindBut.setText(EpassportTextUtils.getI18nText("ep_sdk_bind", StringUtils.getString(R.string.epassport_phone_bind_btn_tips)));
        skipTv = view.findViewById(R.id.skipBtn);
        skipTv.setText(EpassportTextUtils.getI18nText("ep_sdk_not_bind_temporarily", StringUtils.getString(R.string.epassport_phone_bind_skip)));
        interCodeLayout = view.findViewById(R.id.inter_code_layout);
        initViewEvent();
        addMobileLeftView();
    }

    private void initViewEvent() {
        titleBar.showLeftImage();
        // The back arrow is treated the same as the skip link.
        titleBar.setLeftClickListener(view -> {
            if (presenter != null) {
                presenter.skipBind();
            }
        });
        // The SMS button is enabled only while the current phone text passes
        // RegularUtils.isMobileSimple. The check runs on every edit, so deleting a digit can
        // disable the button again.
        presenter.getSubscription().add(RxTextView.textChanges(phoneEt).subscribe(charSequence ->
                smsCodeBtn.setEnabled(RegularUtils.isMobileSimple(charSequence.toString()))
        ));

        // throttleFirst drops any further taps within one second of an accepted tap, so a double
        // tap sends one bind request. The token comes from EPassportSdkManager.getToken().
        presenter.getSubscription().add(RxView.clicks(bindBut)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(aVoid -> presenter.bindMobile(EPassportSdkManager.getToken(), getInterCode(), getPhoneNum(), getSMSCaptcha()))
        );

        // Sends the current drop-down code and the trimmed phone number; the same one-second
        // throttle applies.
        presenter.getSubscription().add(RxView.clicks(smsCodeBtn)
                .throttleFirst(1, TimeUnit.SECONDS).subscribe(aVoid -> presenter.verifyPhone(getInterCode(), getPhoneNum())));

        // combineLatest waits until both fields have emitted, then re-evaluates on every change to
        // either one. For example, phone "13800000000" with an empty code gives false and disables
        // the bind button.
        presenter.getSubscription().add(Observable.combineLatest(RxTextView.textChanges(phoneEt),
                        RxTextView.textChanges(codeEt),
                        (phone, code) ->
                                StringUtils.isNotBlank(phone, code))
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> bindBut.setEnabled(aBoolean)));
        presenter.getSubscription().add(RxView.clicks(skipTv)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(aVoid -> presenter.skipBind())
        );

    }

    /**
     * The 86 default is set before the drop-down is built, so getInterCode returns it if the user
     * never picks an item. The listener ignores items that are not MobileDropModel.
     */
    private void addMobileLeftView() {
        if (phoneEt == null) {
            return;
        }
        interCode = 86;
        // The lambda reads interCodeDropDown when an item is picked. By then the field has been
        // assigned on this same statement.
        interCodeDropDown = ViewUtils.interCodeDropDown(getActivity(), EPassportConstants.INTER_CODE_ARRAY, getString(R.string.epassport_phone_inter_code_default), (item -> {
            if (item instanceof MobileDropModel) {
                MobileDropModel model = (MobileDropModel) item;
                interCodeDropDown.setText(model.getNickName());
                interCode = model.getValue();
            }

        }));
        interCodeLayout.addView(interCodeDropDown);
    }

    private void gotoNextPage() {
        // The activity's finish() always ends this flow, both after a successful bind and after a
        // skip.
        getFragmentActivity().finish();
    }

    @Override
    public void onSendSMSSuccess() {
        ToastUtil.show(getFragmentActivity(), EpassportTextUtils.getI18nText("ep_sdk_verification_code_sent_successfully", StringUtils.getString(R.string.epassport_phone_bind_send_sms_success)));
        // Starts the button's countdown right after the success toast.
        smsCodeBtn.startTimer();
    }

    @Override
    public void onSendSMSException(Throwable e) {
        if (e instanceof ServerException) {
            ServerException serverException = (ServerException) e;
            // Server code 1044 gets a blocking dialog whose text says the number is already bound
            // to another account. Other server errors toast the server's own message. Any
            // non-server failure toasts a generic send-failure text.
            if (serverException.code == 1044) {
                TipsDialog.newDialog(getFragmentActivity()).
                        setTitle(EpassportTextUtils.getI18nText("ep_sdk_bind_failed", StringUtils.getString(R.string.epassport_phone_bind_fail)))
                        .setTips(EpassportTextUtils.getI18nText("ep_sdk_phone_number_already_bind_account", StringUtils.getString(R.string.epassport_phone_bind_fail_tips)))
                        .setButton(EpassportTextUtils.getI18nText("ep_sdk_i_know", StringUtils.getString(R.string.epassport_i_know)), (dialog -> dialog.dismiss()))
                        .show();
            } else {
                ToastUtil.show(getFragmentActivity(), serverException.message);
            }

        } else {
            ToastUtil.show(getFragmentActivity(), EpassportTextUtils.getI18nText("ep_sdk_verification_code_send_failed", StringUtils.getString(R.string.epassport_phone_bind_send_sms_fail)));
        }

    }

    @Override
    public void onBindPhoneSuccess(String interCode, String mobileNum) {
        // The callback gets the first chance. Only when it returns false does the fragment show
        // the success toast and close the activity.
        if (!bindPhoneCallback.onBindPhoneSuccess()) {
            ToastUtil.show(getFragmentActivity(), EpassportTextUtils.getI18nText("ep_sdk_bind_success", StringUtils.getString(R.string.epassport_phone_bind_success)));
            gotoNextPage();
        }
    }

    @Override
    public void onBindPhoneException(Throwable e) {
        if (e instanceof ServerException) {
            ServerException serverException = (ServerException) e;
            // Server errors show the server's message as is; anything else shows the generic
            // bind-failed text.
            ToastUtil.show(getFragmentActivity(), serverException.message);
        } else {
            ToastUtil.show(getFragmentActivity(), EpassportTextUtils.getI18nText("ep_sdk_bind_failed", StringUtils.getString(R.string.epassport_phone_bind_fail)));
        }
    }

    @Override
    public void onSkipBind() {
        // Same pattern as a bind success, but without a toast.
        if (!bindPhoneCallback.onSkipBind()) {
            gotoNextPage();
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

    /**
     * Returns 86 unless a drop-down item changed it.
     */
    private int getInterCode() {
        return interCode;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the presenter's subscriptions also stops the view bindings added in
        // initViewEvent, along with any request still in flight.
        presenter.onDestroy();
    }

    private String getPhoneNum() {
        // Trimmed so stray spaces from input do not reach the request map.
        return phoneEt.getText().toString().trim();
    }

    private String getSMSCaptcha() {
        return codeEt.getText().toString().trim();
    }
}
