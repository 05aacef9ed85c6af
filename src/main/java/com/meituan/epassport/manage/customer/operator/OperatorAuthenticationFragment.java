/*
 * Runs one step of a customer verification flow: the user completes a legal person's name, ID
 * number and phone, has them checked by the server, accepts an agreement and submits. On view
 * creation it fetches the legal person's name through the presenter and shows its first and last
 * characters around an input for the middle part, sized to the hidden length. When any of the
 * three inputs loses focus, the assembled values are stored and, if all are filled, sent to the
 * presenter for verification. A successful verification sets a flag and saves a response code,
 * both of which submit needs. Presenter results come back through the IOperatorAuthenticationView
 * callbacks, and step changes go to the host activity through OnCustomerStepCallBack.
 */
package com.meituan.epassport.manage.customer.operator;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.track.StatUtil;
import com.meituan.epassport.base.utils.DensityUtil;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.customer.OnCustomerStepCallBack;
import com.meituan.epassport.manage.customer.WorkType;
import com.meituan.epassport.manage.customer.model.LegalPersonInfo;
import com.meituan.epassport.manage.customer.model.LegalPersonResultInfo;
import com.meituan.epassport.manage.customer.view.CustomerFormEditText;
import com.meituan.epassport.manage.customer.viewModel.CustomerViewModelManager;

import java.util.HashMap;

public class OperatorAuthenticationFragment extends BaseFragment implements IOperatorAuthenticationView {

    private static final String WEBVIEW_HOST = "yoda://www.vendor.example/knbview";
    private static final String WEBVIEW_URL = "https://page.vendor.example/html/1636512785696_d052f8/index.html";
    private static final String PRIVACY_TEXT = "我已阅读《帐号绑定手机号变更协议》并同意全部条款";
    private TextView preBtn;
    private TextView nextBtn;
    private OnCustomerStepCallBack stepListener;
    private TextView tvSurname;
    private TextView tvLastName;
    private EditText etName;
    private CustomerFormEditText idCardView;
    private CustomerFormEditText phoneNumView;
    private CheckBox cbPrivacy;
    private TextView tvPrivacyCheck;


    /**
     * Created in onCreate, so it exists before onViewCreated triggers the first request; its
     * subscriptions are dropped in onDestroy.
     */
    private IOperatorAuthenticationPresenter iPresenter;

    /**
     * These hold the values assembled at the last focus loss; requestVerifyLegalPersonInfo sends
     * these stored values, not the live input contents.
     */
    private String name;
    private String identityId;
    private String phone;
    private String responseCode;
    /**
     * Gates submit: it becomes true only when a verification request succeeds and is reset to
     * false when one fails.
     */
    private boolean verifyLegalPersonResult = false;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iPresenter = new OperatorAuthenticationPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.customer_operator_authentication_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("运营商认证");
        // initView must run first, because initData's request callback writes into the views it
        // looks up and initListener attaches handlers to them.
        initView(view);
        initData();
        initListener();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnCustomerStepCallBack; otherwise this cast throws
        // ClassCastException when the fragment attaches.
        stepListener = (OnCustomerStepCallBack) context;
    }

    private void initView(View view) {
        preBtn = view.findViewById(R.id.pre_btn);
        nextBtn = view.findViewById(R.id.next_btn);
        preBtn.setTextColor(BizThemeManager.THEME.getThemeColor());
        // SRC_IN keeps the background drawable's shape and replaces its color with the theme
        // color.
        nextBtn.getBackground().setColorFilter(BizThemeManager.THEME.getThemeColor(), PorterDuff.Mode.SRC_IN);
        tvSurname = view.findViewById(R.id.person_surname_tv);
        tvLastName = view.findViewById(R.id.person_last_name_tv);
        etName = view.findViewById(R.id.person_name_et);
        idCardView = view.findViewById(R.id.person_id_card_edit);
        phoneNumView = view.findViewById(R.id.person_phone_edit);
        cbPrivacy = view.findViewById(R.id.cb_privacy_check);
        tvPrivacyCheck = view.findViewById(R.id.tv_privacy_check_text);
    }

    private void initData() {
        SpannableStringBuilder builder = new SpannableStringBuilder(PRIVACY_TEXT);
        // the clickable range covers the agreement title including its brackets
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(WEBVIEW_HOST);
                intent.setData(content_url);
                intent.putExtra("url", WEBVIEW_URL);
                // Restricting the intent to this app's package means an activity inside this app
                // must handle the VIEW action for the host URI; the page address travels in the
                // url extra.
                intent.setPackage(getActivity().getPackageName());
                getActivity().startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Only the color is set, and super is not called, so ClickableSpan's default
                // underline is not applied.
                ds.setColor(Color.parseColor("#148AFF"));
            }
        }, 4, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the ClickableSpan would be drawn but would not receive taps.
        tvPrivacyCheck.setMovementMethod(LinkMovementMethod.getInstance());
        tvPrivacyCheck.setText(builder);
        // The request code comes from CustomerViewModelManager, which is shared with the other
        // steps of the flow; the result arrives in onGetLegalPersonInfoSuccess or
        // onGetLegalPersonInfoFailed.
        iPresenter.getLegalPersonInfo(CustomerViewModelManager.getRequestCode(getFragmentActivity()));

    }

    private void initListener() {
        etName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Validation runs only when focus leaves the field, not while typing.
                if (hasFocus) {
                    return;
                }
                // The full name joins the shown first character, the typed middle part and the
                // shown last character; for example 'A' + 'BC' + 'D' gives 'ABCD'.
                String name =
                        tvSurname.getText()
                                + etName.getText().toString().trim()
                                + tvLastName.getText();
                // Spaces are stripped from the ID and phone values, so '123 456' becomes '123456'.
                String identityId = idCardView.getText().replaceAll(" ", "");
                String phone = phoneNumView.getText().replace(" ", "");
                OperatorAuthenticationFragment.this.name = name;
                OperatorAuthenticationFragment.this.identityId = identityId;
                OperatorAuthenticationFragment.this.phone = phone;
                // The emptiness check uses the raw middle input, not the assembled name, because
                // the assembled name is non-empty whenever a surname character is shown.
                if (TextUtils.isEmpty(etName.getText().toString().trim())
                        || TextUtils.isEmpty(OperatorAuthenticationFragment.this.phone)
                        || TextUtils.isEmpty(identityId)) {
                    ToastUtil.showCenterToast(getContext(), "请完善法人信息");
                    return;
                }
                requestVerifyLegalPersonInfo();
            }
        });
        // This listener repeats the name field's handling, so leaving any of the three fields
        // re-verifies using the current contents of all three.
        idCardView.setOnEditTextFocusChangeListener(hasFocus -> {
            if (hasFocus) {
                return;
            }
            String name =
                    tvSurname.getText()
                            + etName.getText().toString().trim()
                            + tvLastName.getText();
            String identityId = idCardView.getText().replaceAll(" ", "");
            String phone = phoneNumView.getText().replace(" ", "");
            this.name = name;
            this.identityId = identityId;
            this.phone = phone;
            if (TextUtils.isEmpty(etName.getText().toString().trim())
                    || TextUtils.isEmpty(this.phone)
                    || TextUtils.isEmpty(identityId)) {
                ToastUtil.showCenterToast(getContext(), "请完善法人信息");
                return;
            }
            requestVerifyLegalPersonInfo();
        });
        // This is the third copy of the same validate-and-verify logic; a change to one copy has
        // to be made in all three.
        phoneNumView.setOnEditTextFocusChangeListener(hasFocus -> {
            if (hasFocus) {
                return;
            }
            String name =
                    tvSurname.getText()
                            + etName.getText().toString().trim()
                            + tvLastName.getText();
            String identityId = idCardView.getText().replaceAll(" ", "");
            String phone = phoneNumView.getText().replace(" ", "");
            this.name = name;
            this.identityId = identityId;
            this.phone = phone;
            if (TextUtils.isEmpty(etName.getText().toString().trim())
                    || TextUtils.isEmpty(this.phone)
                    || TextUtils.isEmpty(identityId)) {
                ToastUtil.showCenterToast(getContext(), "请完善法人信息");
                return;
            }
            requestVerifyLegalPersonInfo();
        });
        preBtn.setOnClickListener(v -> {
            if (stepListener != null) {
                stepListener.onPrevious();
            }
        });

        nextBtn.setOnClickListener(v -> {
            submit();
        });
    }

    private void requestVerifyLegalPersonInfo() {
        // Sends the values stored by the last focus-loss handler, together with the shared request
        // code.
        iPresenter.verifyLegalPersonInfo(
                CustomerViewModelManager.getRequestCode(getFragmentActivity()),
                name,
                identityId,
                phone);
    }

    private void submit() {
        // Two local checks must pass before any network call: the agreement box is ticked, and the
        // last verification succeeded.
        if (!cbPrivacy.isChecked()) {
            ToastUtil.showCenterToast(getContext(), "请阅读《账号绑定手机号变更协议》");
            return;
        }
        if (!verifyLegalPersonResult) {
            ToastUtil.showCenterToast(getContext(), "法人信息有误");
            return;
        }
        // The response code sent here is the one saved by onVerifyLegalPersonInfoSuccess; the last
        // argument is true only when the flow's work type is FORGET_PASSWORD.
        iPresenter.submit(
                CustomerViewModelManager.getAccountId(getActivity()),
                CustomerViewModelManager.getRequestCode(getActivity()),
                CustomerViewModelManager.getResponseCode(getActivity()),
                CustomerViewModelManager.getCheckType(getActivity()),
                CustomerViewModelManager.getWorkType(getActivity()) == WorkType.FORGET_PASSWORD);
    }

    @Override
    public void onGetLegalPersonInfoSuccess(LegalPersonInfo legalPersonInfo) {
        String legalPersonName = legalPersonInfo.getName();

        // A null or empty name leaves the name row as the layout defines it.
        if (!TextUtils.isEmpty(legalPersonName)) {
            if (legalPersonName.length() < 2) {
                ToastUtil.showCenterToast(getContext(), legalPersonName.length() + "");
            }
            // For a 2-character name, the first character is shown, the last-name view is hidden
            // and the input takes 1 character. For 'ABCDE', the input sits between 'A' and 'E' and
            // takes 3 characters.
            tvSurname.setText(String.valueOf(legalPersonName.charAt(0)));
            int count;
            if (legalPersonName.length() == 2) {
                tvLastName.setVisibility(View.GONE);
                count = 1;
            } else {
                tvLastName.setText(String.valueOf(legalPersonName.charAt(legalPersonName.length() - 1)));
                count = legalPersonName.length() - 2;
                tvLastName.setVisibility(View.VISIBLE);
            }
            // With up to four hidden characters, the input gets 30dp per character and a matching
            // length limit, so 3 characters give 90dp. Five or more hidden characters get a fixed
            // 150dp width and no limit is set here.
            if (count < 5) {
                etName.setWidth(DensityUtil.dip2px(getContext(), 30 * count));
                etName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(count)});
            } else {
                etName.setWidth(DensityUtil.dip2px(getContext(), 150));
            }
            tvSurname.setVisibility(View.VISIBLE);
            etName.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onGetLegalPersonInfoFailed(Throwable throwable) {
        // On failure the name row is hidden, any server message is shown, and the flow returns to
        // the previous step.
        tvSurname.setVisibility(View.GONE);
        etName.setVisibility(View.GONE);
        tvLastName.setVisibility(View.GONE);
        if (throwable instanceof ServerException) {
            ServerException ex = (ServerException) throwable;
            ToastUtil.showCenterToast(getContext(), ex.getErrorMsg());
        }
        if (stepListener != null) {
            stepListener.onPrevious();
        }
    }

    @Override
    public void onVerifyLegalPersonInfoSuccess(LegalPersonResultInfo legalPersonResultInfo) {
        responseCode = legalPersonResultInfo.getResponseCode();
        // The response code is stored in CustomerViewModelManager so that submit can read it back
        // for the final request.
        CustomerViewModelManager.setResponseCode(getActivity(), responseCode);
        verifyLegalPersonResult = true;
    }

    @Override
    public void onVerifyLegalPersonInfoFailed(Throwable throwable) {
        // Any failed verification blocks submit until a later verification succeeds.
        verifyLegalPersonResult = false;
        if (throwable instanceof ServerException) {
            ServerException ex = (ServerException) throwable;
            ToastUtil.showCenterToast(getContext(), ex.getErrorMsg());
        }
    }

    @Override
    public void onSubmitSuccess() {
        if (stepListener != null) {
            // Names the next step with the string CheckingFragment.
            stepListener.onNext("CheckingFragment");
        }
    }

    @Override
    public void onSubmitFailed(Throwable throwable) {
        // Only ServerException failures reach the host through verifyInformation; other throwables
        // produce no callback here.
        if (throwable instanceof ServerException) {
            if (stepListener != null) {
                stepListener.verifyInformation(throwable);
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
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The title set in onViewCreated is applied again each time this fragment becomes visible
        // after being hidden.
        if (!hidden) {
            getActivity().setTitle("运营商认证");
        }
    }

            /*      页面访问统计     */

    @Override
    public void onStart() {
        // Records a page view on every start, with the check type at the top level and the
        // customer ID nested under custom.
        super.onStart();
        HashMap<String, Object> businessInfo = new HashMap<>();
        HashMap<String, Object> customInfo = new HashMap<>();
        customInfo.put("customer_ID", CustomerViewModelManager.getCustomerId(getActivity()));
        businessInfo.put("type", CustomerViewModelManager.getCheckType(getActivity()));
        businessInfo.put("custom", customInfo);
        StatUtil.onPageStart("42163124", "c_merchant_ubb2yxsy", businessInfo);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Has the presenter drop its pending request subscriptions, so no callback reaches this
        // fragment after it is destroyed.
        iPresenter.onDestroy();
    }
}
