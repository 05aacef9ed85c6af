/*
 * Shows one verification step of an account-recovery flow and hands its input to
 * FindAccountVerficationPhonePresenter. The check type from FindAccountViewModelManager decides
 * the layout. Type 1 asks only for a name and an ID number. Any other value also shows a mobile
 * field with a dial-code dropdown and an SMS code field with a countdown button. onViewCreated
 * must run initView, which sets checkType and builds the extra widgets, before initListener, which
 * wires the buttons based on them. The presenter reports back through the view callbacks, and the
 * host activity, cast to OnCustomerFindStepCallBack, moves the flow backward or forward.
 */
package com.meituan.epassport.manage.customerv2.verification.phone;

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
import com.meituan.epassport.manage.customer.view.CustomerFormEditText;
import com.meituan.epassport.manage.customerv2.CustomerFindConstants;
import com.meituan.epassport.manage.customerv2.CustomerPointUtils;
import com.meituan.epassport.manage.customerv2.OnCustomerFindStepCallBack;
import com.meituan.epassport.manage.customerv2.viewModel.FindAccountViewModelManager;
import com.meituan.epassport.manage.customerv2.weight.LegalPersonNameView;
import com.meituan.ssologin.utils.DensityUtil;

import java.util.concurrent.TimeUnit;

public class FindAccountVerificationPhoneFragment extends BaseFragment implements IFindAccountVerficationPhoneView {

    private TextView preBtn;
    private TextView nextBtn;
    private CustomerFormEditText authCode;
    private CountdownButton codeDownButton;
    private CustomerFormEditText personCard;
    private LegalPersonNameView personNameView;
    private IFindAccountVerficationPhonePresenter iPresenter;
    private OnCustomerFindStepCallBack stepListener;
    private TextView prsonTip;
    private CustomerFormEditText personPhone;
    private EPassportDropDown interCodeDropDown;
    /**
     * Dial code sent with the SMS request and the legal-person submit. It is reset to 86 when the
     * mobile field is set up and replaced by each dropdown selection.
     */
    private int interCode;
    /**
     * Set in showView and read by initListener and submit. A value of 1 selects the ID-only path,
     * and any other value selects the phone path.
     */
    private int checkType;
    private TextView pageTip;
    private TextView title;
    private TextView subhead;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created before any view exists, so it must not touch widgets until the
        // presenter calls back.
        iPresenter = new FindAccountVerficationPhonePresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.customer_find_account_verification_phone_layout, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnCustomerFindStepCallBack; otherwise this cast throws
        // ClassCastException when the fragment is attached.
        stepListener = (OnCustomerFindStepCallBack) context;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initView sets checkType and creates codeDownButton, and initListener
        // needs both. Called the other way round, checkType would still be 0 and the phone path
        // would bind a null button.
        initView(view);
        initListener();
    }

    private void initView(View view) {
        title  = view.findViewById(R.id.verification_account_title);
        subhead = view.findViewById(R.id.verification_account_subhead);
        personPhone = view.findViewById(R.id.person_phone_edit);
        personNameView = view.findViewById(R.id.person_name);
        authCode = view.findViewById(R.id.auth_code_edit);
        personCard = view.findViewById(R.id.person_id_card_edit);

        prsonTip = view.findViewById(R.id.person_name_tip);
        pageTip = view.findViewById(R.id.find_account_tips_content);
        preBtn = view.findViewById(R.id.pre_btn);
        nextBtn = view.findViewById(R.id.next_btn);
        // Pre-fills the name field with the legal person's name held by the view model for this
        // activity.
        personNameView.setName(FindAccountViewModelManager.getLegalPersonName(getFragmentActivity()));
        showView();
    }
    private void showView(){

        checkType = FindAccountViewModelManager
                .getCheckType(getFragmentActivity());

        if (checkType == 1){// 校验类型:1-身份证
            authCode.setVisibility(View.GONE);
            personPhone.setVisibility(View.GONE);
            pageTip.setVisibility(View.GONE);
            title.setText("身份信息验证");
            subhead.setText("若您店铺的负责人已变更，请联系销售或客服处理");
            prsonTip.setText("负责人姓名");
            personCard.setContentViewHint("请输入负责人的身份证号");
            // The ID-only layout indents the name field by 20dp, while the phone layout uses 60dp.
            personNameView.setPadding(DensityUtil.dip2px(getContext(),20),0,0,0);
        } else {
            authCode.setVisibility(View.VISIBLE);
            personPhone.setVisibility(View.VISIBLE);
            pageTip.setVisibility(View.VISIBLE);
            title.setText("手机号码验证");
            subhead.setText("若您公司的营业执照信息已更换，请联系销售或客服处理");
            prsonTip.setText("姓名");
            personCard.setContentViewHint("请输入法定代表人的身份证号");
            personNameView.setPadding(DensityUtil.dip2px(getContext(),60),0,0,0);
            // Only this branch creates interCodeDropDown and codeDownButton, so both stay null for
            // type 1. onDestroy checks the dropdown for null for this reason.
            showMobileLeftView();
            addCaptchaFormRightView();
        }
    }
    private void showMobileLeftView() {
        if (personPhone == null) {
            return;
        }
        // Starts at 86 to match the dropdown's default label, which comes from a string resource.
        // A selection only changes the value through the callback below.
        interCode = 86;
        interCodeDropDown = ViewUtils.interCodeDropDown(getActivity(), EPassportConstants.INTER_CODE_ARRAY,
                getString(R.string.epassport_phone_inter_code_default), object -> {
                    // Selections that are not MobileDropModel are ignored. For a valid one, the
                    // label and interCode are updated together so the displayed code and the sent
                    // code agree.
                    if (object instanceof MobileDropModel) {
                        MobileDropModel model = (MobileDropModel) object;
                        interCodeDropDown.setText(model.getNickName());
                        interCode = model.getValue();
                    }
                });
        if (interCodeDropDown != null) {
            personPhone.addLeftView(interCodeDropDown);
        }
    }

    private void addCaptchaFormRightView() {
        if (authCode == null) {
            return;
        }

        codeDownButton = new CountdownButton(getContext());
        LinearLayout.LayoutParams getCaptchaParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getCaptchaParams.gravity = Gravity.CENTER_VERTICAL;
        codeDownButton.setLayoutParams(getCaptchaParams);
        codeDownButton.setTextSize(14f);
        codeDownButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_FFFFFF));
        codeDownButton.setText(getString(R.string.epassport_retrieve_code));
        codeDownButton.setNeedThemeColor(true);
        codeDownButton.setTextEnableColor(ContextCompat.getColorStateList(getContext(), R.color.epassport_sign_up_color_get_captcha));
        codeDownButton.setOnClickListener(view -> {
            // Spaces are stripped before the check and the send; for example, "123 4567" becomes
            // "1234567".
            String mobile = personPhone.getText().replace(" ", "");
            if (TextUtils.isEmpty(mobile)) {
                showToast(R.string.epassport_mobile_can_not_be_null);
                return;
            }

            // The countdown is not started here. It starts only in onSendCustomerSmsCodeSuccess,
            // so a failed send leaves the button usable.
            iPresenter.sendCustomerSmsCode(FindAccountViewModelManager.getAccountId(getFragmentActivity()),
                    FindAccountViewModelManager.getFindCategory(getFragmentActivity()),
                    interCode,mobile);
        });
        // When the countdown finishes, the button is enabled again so a new code can be requested.
        codeDownButton.setCompletionListener(() -> codeDownButton.setButtonEnabled());
        authCode.addRightView(codeDownButton);

    }

    private void initListener() {
        // throttleFirst keeps the first tap in each one-second window and drops the rest, which
        // prevents double navigation or duplicate submits.
        RxView.clicks(preBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe((value) -> {
                    if (stepListener != null) {
                        stepListener.onPrevious();
                    }
                });

        RxView.clicks(nextBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe((value) -> {
                    submit();
                });

        //身份证验证不需要输入手机号验证码
        if (checkType == 1){// 校验类型:1-身份证
            StateObservable.assemble()
                    .appendTextView(personNameView.getEditText())
                    .appendTextView(personCard.getEditText())
                    .subscribe(nextBtn);
        } else {
            // The code button's state is tied to the mobile field alone, while nextBtn is tied to
            // all four inputs.
            StateObservable.assemble()
                    .appendTextView(personPhone.getEditText())
                    .subscribe(codeDownButton);
            //非身份证验证需要输入手机号验证码
            StateObservable.assemble()
                    .appendTextView(personNameView.getEditText())
                    .appendTextView(personCard.getEditText())
                    .appendTextView(personPhone.getEditText())
                    .appendTextView(authCode.getEditText())
                    .subscribe(nextBtn);
        }
    }

    private void submit() {
        if (checkType == 1){// 校验类型:1-身份证
            String personCode = personCard.getText();
            String personName = personNameView.getName();
            // TextUtils.isEmpty treats both null and "" as empty, so either missing field shows
            // the same toast.
            if (TextUtils.isEmpty(personCode) || TextUtils.isEmpty(personName)){
                ToastUtil.showCenterToast(getContext(), getString(R.string.find_account_person_error));
                return;
            }
            iPresenter.submitPersonVerifiyInfo(FindAccountViewModelManager.getAccountId(getFragmentActivity()),
                    FindAccountViewModelManager.getFindCategory(getFragmentActivity()),
                    personName,
                    personCode);

        } else {
            // Only the mobile number has its spaces removed. The code, ID number and name are sent
            // exactly as entered.
            String authNum = authCode.getText();
            String mobile = personPhone.getText().replace(" ", "");
            String legalPersonIDNumber = personCard.getText();
            String legalPersonName = personNameView.getName();

            if (TextUtils.isEmpty(authNum)
                    || TextUtils.isEmpty(mobile)
                    || TextUtils.isEmpty(legalPersonIDNumber)
                    || TextUtils.isEmpty(legalPersonName)) {
                ToastUtil.showCenterToast(getContext(), getString(R.string.find_account_legal_person_error));
                return;
            }
            // 非身份证验证需要输入手机号验证码
            iPresenter.submitLegalPersonVerifiyInfo(FindAccountViewModelManager.getAccountId(getFragmentActivity()),
                    FindAccountViewModelManager.getFindCategory(getFragmentActivity()),
                    authNum,
                    interCode,
                    mobile,
                    legalPersonName,
                    legalPersonIDNumber);
        }

    }

    @Override
    public void onSendCustomerSmsCodeSuccess() {
        // getContext is null once the fragment is detached, so the toast is skipped in that case.
        if (getContext() != null){
            ToastUtil.showCenterToast(getContext(), getString(R.string.epassport_sms_send_success));
        }
        if (codeDownButton != null) {
            codeDownButton.startTicker();
        }
    }

    @Override
    public void onSendCustomerSmsCodeFailed(Throwable e) {
        // Errors other than ServerException produce no message here.
        if (e instanceof ServerException) {
            ToastUtil.showCenterToast(getContext(), ((ServerException) e).getErrorMsg());
        }
    }

    @Override
    public void onSubmitVerifiyInfoFailed(Throwable e) {
        if (e instanceof ServerException) {
            ServerException exception = (ServerException) e;
            if (exception.getErrorCode() == CustomerFindConstants.VERFICATION_BIND_PHONE_CODE) {
                // 错误码 2002 时进入下一步
                if (stepListener != null) {
                    // The flow moves forward through the host, and then this fragment is popped so
                    // it leaves the back stack.
                    stepListener.onNext();
                    getFragmentManager().popBackStack();
                }
            } else {
                ToastUtil.showCenterToast(getContext(), exception.getErrorMsg());
            }
            // Logs the server error code for every ServerException, whether the flow advanced or a
            // toast was shown.
            CustomerPointUtils.onMCBuriedPoint(getFragmentActivity(), "42252051",
                    "c_merchant_040rjogi", "b_merchant_cvg2u7xx_mc",
                    exception.code);
        }
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        // Returns null if the fragment is not attached. The presenter passes this value to the
        // verification handler.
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
    public void onStart() {
        super.onStart();
        // Fires a view event each time the fragment becomes visible, not only on first creation.
        CustomerPointUtils.onMVBuriedPoint(getFragmentActivity(),"c_merchant_040rjogi",
                "c_merchant_040rjogi","b_merchant_khx4xyjn_mv");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (interCodeDropDown != null) {
            // Closes the dial-code dropdown if it exists. It is null on the ID-only path.
            interCodeDropDown.hideDropdown();
        }
        // Clears the presenter's request subscriptions so that no callback reaches this destroyed
        // fragment.
        iPresenter.onDestroy();
    }
}
