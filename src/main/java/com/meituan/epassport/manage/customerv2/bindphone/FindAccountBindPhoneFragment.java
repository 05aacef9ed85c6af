/*
 * Drives the screen where a user enters a new phone number, requests an SMS code for it and
 * submits both to rebind that number to the account being recovered. The fragment gathers input
 * and shows results, while FindAccountBindPhonePresenter makes the network calls and reports back
 * through the IFindAccountBindPhoneView callbacks. Account id, find category, check type, work
 * type and login are read from FindAccountViewModelManager on the host activity. The host must
 * also implement OnCustomerFindStepCallBack so the flow can move back or forward. If the server
 * says the number is already bound, the user can confirm a dialog and the same request is resent
 * with forced binding.
 */
package com.meituan.epassport.manage.customerv2.bindphone;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.base.constants.EPassportConstants;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.staterx.StateObservable;
import com.meituan.epassport.base.ui.CountdownButton;
import com.meituan.epassport.base.ui.ViewUtils;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.base.widgets.dropdown.EPassportDropDown;
import com.meituan.epassport.base.widgets.dropdown.MobileDropModel;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.TipsDialog;
import com.meituan.epassport.manage.bindphone.EPassportAlreadyBindPhoneDialog;
import com.meituan.epassport.manage.customer.WorkType;
import com.meituan.epassport.manage.customer.view.CustomerFormEditText;
import com.meituan.epassport.manage.customerv2.CustomerPointUtils;
import com.meituan.epassport.manage.customerv2.OnCustomerFindStepCallBack;
import com.meituan.epassport.manage.customerv2.viewModel.FindAccountViewModelManager;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class FindAccountBindPhoneFragment extends BaseFragment implements IFindAccountBindPhoneView {
    private OnCustomerFindStepCallBack stepListener;
    private FindAccountBindPhonePresenter iPresenter;
    /**
     * Space-stripped number, rewritten on each SMS request and each submit; the success dialog
     * shows the value from the last submit.
     */
    private String phoneNum;
    private CustomerFormEditText personPhone;
    private CustomerFormEditText authCode;
    private EPassportDropDown interCodeDropDown;
    /**
     * Calling code sent with both requests; set to 86 when the phone field is built and replaced
     * whenever the drop-down selection changes.
     */
    private int interCode;
    private CountdownButton codeDownButton;
    private TextView tip;
    private TextView preBtn;
    private TextView nextBtn;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view exists so every later callback can use it; onDestroy releases
        // its subscriptions.
        this.iPresenter = new FindAccountBindPhonePresenter(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.customer_find_account_change_phone_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initListener uses fields set in initView, codeDownButton among them, so these two calls
        // must stay in this order.
        initView(view);
        initListener();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the host activity does not implement
        // OnCustomerFindStepCallBack, so every host must implement it.
        stepListener = (OnCustomerFindStepCallBack) context;
    }

    private void initView(View view) {
        personPhone = view.findViewById(R.id.person_phone_edit);
        authCode = view.findViewById(R.id.auth_code_edit);
        tip = view.findViewById(R.id.find_account_tips_content);
        preBtn = view.findViewById(R.id.pre_btn);
        nextBtn = view.findViewById(R.id.next_btn);
        showView();
        showMobileLeftView();
        addCaptchaFormRightView();
    }

    private void showView() {
        // Only check type 1 gets this hint and shows the tips text; any other value gets the
        // shorter hint and hides the tips.
        if (FindAccountViewModelManager.getCheckType(getFragmentActivity()) == 1) {
            personPhone.setContentViewHint("请输入负责人新手机号码");
            tip.setVisibility(View.VISIBLE);
        } else {
            personPhone.setContentViewHint("请输入新手机号码");
            tip.setVisibility(View.GONE);
        }
    }

    private void addCaptchaFormRightView() {
        // Without the code field there is nowhere to host the countdown button, so none is
        // created.
        if (authCode == null) {
            return;
        }
        codeDownButton = new CountdownButton(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        codeDownButton.setLayoutParams(layoutParams);
        codeDownButton.setTextSize(14);
        codeDownButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_FFFFFF));
        codeDownButton.setText(getString(R.string.epassport_retrieve_code));
        codeDownButton.setNeedThemeColor(true);
        codeDownButton.setTextEnableColor(ContextCompat.getColorStateList(getContext(), R.color.epassport_sign_up_color_get_captcha));
        codeDownButton.setOnClickListener(v -> {
            // Spaces are stripped, so text typed as "123 456" is sent as "123456".
            phoneNum = personPhone.getText().replace(" ", "");
            if (TextUtils.isEmpty(phoneNum)) {
                this.showToast(R.string.epassport_mobile_can_not_be_null);
                return;
            }
            // The countdown is not started here; onSendNewPhoneSmsCodeSuccess starts it only after
            // the request succeeds.
            iPresenter.sendNewPhoneSmsCode(FindAccountViewModelManager.getAccountId(getFragmentActivity()), FindAccountViewModelManager.getFindCategory(getFragmentActivity()), interCode, phoneNum);
        });
        // When the countdown runs out the button is enabled again so a new code can be requested.
        codeDownButton.setCompletionListener(() -> codeDownButton.setButtonEnabled());
        authCode.addRightView(codeDownButton);
    }

    private void showMobileLeftView() {
        if (personPhone == null) {
            return;
        }
        // Default calling code, used until the user picks another entry in the drop-down.
        interCode = 86;
        interCodeDropDown = ViewUtils.interCodeDropDown(getActivity(), EPassportConstants.INTER_CODE_ARRAY,
                getString(R.string.epassport_phone_inter_code_default),
                selectedObject -> {
                    // Selections of any other type are ignored, leaving the previous code in
                    // place.
                    if (selectedObject instanceof MobileDropModel) {
                        MobileDropModel nextObject = (MobileDropModel) selectedObject;
                        interCodeDropDown.setText(nextObject.getNickName());
                        interCode = nextObject.getValue();
                    }
                });
        // Without a drop-down the phone field gets no left view and interCode stays 86.
        if (interCodeDropDown != null) {
            personPhone.addLeftView(interCodeDropDown);
        }
    }

    private void initListener() {
        // throttleFirst keeps only the first click in each one-second window, so a fast double tap
        // acts once.
        RxView.clicks(preBtn).throttleFirst(1, TimeUnit.SECONDS).subscribe(v -> {
            if (stepListener != null) {
                stepListener.onPrevious();
            }
        });
        RxView.clicks(nextBtn).throttleFirst(1, TimeUnit.SECONDS).subscribe(v -> {
         final String smsCode = authCode.getText();
            phoneNum = personPhone.getText().replace(" ", "");
            // Both fields are required; only emptiness is checked here.
            if (TextUtils.isEmpty(smsCode) || TextUtils.isEmpty(phoneNum)) {
                ToastUtil.showCenterToast(getContext(), getString(R.string.find_account_legal_person_error));
                return;
            }
            // The first submit is always non-forced, and resetPassword is true only for the
            // FORGET_PASSWORD work type; a forced resend comes from onCurrentAccountAlreadyBinded.
            iPresenter.submitNewPhone(FindAccountViewModelManager.getAccountId(getFragmentActivity()), FindAccountViewModelManager.getFindCategory(getFragmentActivity()), interCode, phoneNum, smsCode, FindAccountViewModelManager.getWorkType(getFragmentActivity()) == WorkType.FORGET_PASSWORD, FindAccountBindPhonePresenter.BindPhoneType.UNFORCE);
        });

        // Ties codeDownButton to the phone field's text, and nextBtn below to both fields, through
        // StateObservable.
        StateObservable.assemble().appendTextView(personPhone.getEditText()).subscribe(codeDownButton);

        StateObservable.assemble().appendTextView(personPhone.getEditText()).appendTextView(authCode.getEditText())
                .subscribe(nextBtn);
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
    public void onSendNewPhoneSmsCodeSuccess() {
        // The fragment may be detached when the response arrives; then the toast is skipped, but
        // the countdown still starts if the button exists.
        if (getContext() != null) {
            ToastUtil.showCenterToast(getContext(), getString(R.string.epassport_sms_send_success));
        }
        if (codeDownButton != null) {
            codeDownButton.startTicker();
        }
    }

    @Override
    public void onSendNewPhoneSmsCodeFailed(Throwable e) {
        // Only a ServerException has a message to show; any other failure ends with no feedback.
        if (e instanceof ServerException) {
            ToastUtil.showCenterToast(getContext(), ((ServerException) e).getErrorMsg());
        }
    }

    @Override
    public void onSubmitNewPhoneSuccess() {
        // The host is told to advance first, then a non-cancellable result dialog is shown whose
        // single button finishes the whole activity.
        if (stepListener != null) {
            stepListener.onNext();
        }
        // Category COMPANY_AGENT_MOBILE gets the dialog built from the fail icon and texts even
        // though the call succeeded; every other category gets the success dialog listing login
        // name and new number.
        if (FindAccountViewModelManager.getFindCategory(getFragmentActivity()).equals("COMPANY_AGENT_MOBILE")) {
            TipsDialog.newDialog(getFragmentActivity())
                    .setIcon(R.drawable.customer_find_account_failed)
                    .setTitleRes(R.string.find_account_phone_rebind_fail)
                    .setTips(R.string.find_account_phone_rebind_fail_tips)
                    .setTipsGravity(Gravity.CENTER_HORIZONTAL)
                    .setDialogCancelable(false)
                    .setButton(R.string.epassport_i_know, dialog -> {
                        dialog.dismiss();
                        getActivity().finish();
                    })
                    .show();
        } else {
            StringBuilder tips = new StringBuilder();
            // phoneNum holds the field text captured at submit, with spaces stripped.
            tips.append("账号名：").append(FindAccountViewModelManager.getLogin(getFragmentActivity())).append("\n").append("手机号码：").append(phoneNum);
            TipsDialog.newDialog(getFragmentActivity())
                    .setIcon(R.drawable.customer_find_account_success)
                    .setTitleRes(R.string.find_account_phone_rebind_success)
                    .setTips(tips)
                    .setTipsGravity(Gravity.CENTER_HORIZONTAL)
                    .setDialogCancelable(false)
                    .setButton(R.string.epassport_i_know, dialog -> {
                        dialog.dismiss();
                        getActivity().finish();
                    })
                    .show();
        }
        // The event carries result 0 on success; onSubmitNewPhoneFailed sends the server's error
        // code in that slot instead.
        CustomerPointUtils.onMCBuriedPoint(getFragmentActivity(), "42252055", "c_merchant_o9w6arld", "b_merchant_qilkh5tr_mc", 0);
    }

    @Override
    public void onSubmitNewPhoneFailed(Throwable e) {
        if (e instanceof ServerException) {
            ToastUtil.showCenterToast(getContext(), ((ServerException) e).getErrorMsg());
            CustomerPointUtils.onMCBuriedPoint(getFragmentActivity(), "42252055", "c_merchant_o9w6arld", "b_merchant_qilkh5tr_mc", ((ServerException) e).code);
        }
    }

    @Override
    public void onCurrentAccountAlreadyBinded(Map<String, Object> params, String content) {
        // Called by the presenter for the already-bound error; params is the presenter's own
        // request map, not a copy made here.
        final EPassportAlreadyBindPhoneDialog dialog = new EPassportAlreadyBindPhoneDialog();
        final Bundle bundle = new Bundle();
        bundle.putString("content", content);
        dialog.setArguments(bundle);
        dialog.setListener(new EPassportAlreadyBindPhoneDialog.OnDialogButtonClickListener() {
            @Override
            public void onConfirm() {
                // Only forceBind changes, to "1" as a string, so every other field of the first
                // submit is resent unchanged.
                params.put("forceBind", String.valueOf(FindAccountBindPhonePresenter.BindPhoneType.FORCE));
                iPresenter.submitNewPhone(params);
                // dismissAllowingStateLoss avoids the IllegalStateException a plain dismiss throws
                // after the activity has saved its state.
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show(getFragmentManager(), "dialog");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reported on every start, so coming back to this screen reports the page view again.
        CustomerPointUtils.onPVBuriedPoint(getFragmentActivity(), "42252055", "c_merchant_o9w6arld");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes an open drop-down so its popup does not outlive the fragment.
        if (interCodeDropDown != null) {
            interCodeDropDown.hideDropdown();
        }
        // Cancels pending requests so their callbacks no longer reach this destroyed view.
        iPresenter.onDestroy();
    }
}
