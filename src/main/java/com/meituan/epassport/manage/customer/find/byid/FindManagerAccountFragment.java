/*
 * Lets the user pick a personal or enterprise identity, look up the main accounts tied to it,
 * choose one and submit it after a risk-control handshake. Losing focus on an identity field, or
 * picking an enterprise certificate type, starts a lookup through the presenter, which answers
 * through the view callbacks below. Tapping next runs a fixed chain: request code, then response
 * code, then submit, with each step started only from the previous step's success callback. Shared
 * fields carry the selection between these callbacks, and on success they are written to the
 * activity's view model before the host advances to the checking step.
 */
package com.meituan.epassport.manage.customer.find.byid;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.track.StatUtil;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.customer.Constants;
import com.meituan.epassport.manage.customer.CustomerBottomDialog;
import com.meituan.epassport.manage.customer.OnCustomerStepCallBack;
import com.meituan.epassport.manage.customer.WorkType;
import com.meituan.epassport.manage.customer.find.AccountListAdapter;
import com.meituan.epassport.manage.customer.model.CustomerAccountInfo;
import com.meituan.epassport.manage.customer.model.CustomerBottomInfo;
import com.meituan.epassport.manage.customer.view.CustomerFormEditText;
import com.meituan.epassport.manage.customer.viewModel.CustomerViewModelManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * View half of a presenter pair: the presenter is built in onCreate, every network result comes
 * back through the interface methods, and it is released in onDestroy.
 */
public class FindManagerAccountFragment extends BaseFragment implements IFindCustomerAcctByIdView {

    /**
     * Host activity cast in onAttach, so the host must implement OnCustomerStepCallBack or
     * attaching throws ClassCastException.
     */
    private OnCustomerStepCallBack stepListener;

    // 主账号列表
    private final List<CustomerAccountInfo.AccountInfo> accountInfoList = new ArrayList<>();

    /**
     * Hidden until the first successful lookup.
     */
    private LinearLayout accountLayout;
    private LinearLayout personalLayout;

    // 个人主账号信息页
    private CustomerFormEditText personalName;
    private CustomerFormEditText personalNumber;

    // 企业主账号信息
    private CustomerFormEditText enterpriseNumber;
    private ConstraintLayout enterpriseCardLayout;
    private TextView enterpriseCradType;

    // 主账号列表界面
    private RecyclerView accountListView;

    private RadioGroup radioGroup;

    private TextView nextBtn;

    // 主账号列表适配器
    private AccountListAdapter accountAdapter;

    /**
     * Certificate id chosen in the bottom dialog; an enterprise lookup is refused while it is
     * empty.
     */
    private String qualificationType;

    /**
     * Set only by a tap on a list item, together with accountId, so a non-empty accountId means
     * this is non-null.
     */
    private CustomerAccountInfo.AccountInfo selectedAccountInfo;

    // 联网获取客户ID所需
    private String customerId;
    private int checkType; // 0 初始状态  1 个人 2 企业
    private String customerCode;
    private String customerName;
    private String accountId;
    private String phone;
    // 验证风控生成
    private String requestCode;
    private String responseCode;

    /**
     * Receives every user action that needs the network; its results return through this
     * fragment's IFindCustomerAcctByIdView methods.
     */
    private IFindCustomerAcctByIdPresenter iPresenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iPresenter = new FindCustomerAcctByIdPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.customer_find_manager_account_layout, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("选择主账号");
        initView(view);
        initListener();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast fails right here if the host does not implement the step callback, rather than
        // later in onSubmitSuccess.
        this.stepListener = (OnCustomerStepCallBack) context;
    }

    @Override
    public void onStart() {
        super.onStart();
        StatUtil.onPageStart("42229656", "c_merchant_j97e6vks");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Puts back the text that onPause saved; the views already exist here because
        // onViewCreated runs before onResume.
        setEditText();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            getActivity().setTitle("选择主账号");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the visible fields so onResume can restore them. In enterprise mode the enterprise
        // number is kept in customerName and the code is blanked, matching what the enterprise
        // focus listener sends.
        if (checkType == Constants.PERSONAL_TYPE) {
            if (personalName != null) {
                customerName = personalName.getText();
            }
            if (personalNumber != null) {
                customerCode = personalNumber.getText();
            }
        } else {
            if (enterpriseNumber != null) {
                customerName = enterpriseNumber.getText();
            }
            customerCode = "";
        }
    }

    /**
     * Assumes initView has run, since it dereferences the edit views without null checks.
     */
    private void setEditText() {
        if (checkType == Constants.PERSONAL_TYPE) {
            personalName.setText(customerName);
            personalNumber.setText(customerCode);
        } else {
            enterpriseNumber.setText(customerName);
        }
    }

    private void initView(View root) {
        radioGroup = root.findViewById(R.id.type_radio_group);
        RadioButton personalType = root.findViewById(R.id.personal_type);
        // The radio group is checked before initListener attaches its listener, so this first
        // selection does not run clearRequestData.
        radioGroup.check(personalType.getId());
        setRadioBackground(personalType);
        checkType = Constants.PERSONAL_TYPE;
        RadioButton enterpriseType = root.findViewById(R.id.enterprise_type);
        setRadioBackground(enterpriseType);
        personalLayout = root.findViewById(R.id.personal_layout);
        personalName = root.findViewById(R.id.person_name_edit);
        personalNumber = root.findViewById(R.id.person_id_card_edit);
        enterpriseNumber = root.findViewById(R.id.enterprise_num_edit);
        // Personal mode is the starting state, so the enterprise inputs and the account list start
        // hidden.
        enterpriseNumber.setVisibility(View.GONE);
        enterpriseCardLayout = root.findViewById(R.id.enterprise_crad_type_cl);
        enterpriseCardLayout.setVisibility(View.GONE);
        enterpriseCradType = root.findViewById(R.id.enterprise_crad_type_tv);
        accountLayout = root.findViewById(R.id.account_list_layout);
        accountLayout.setVisibility(View.GONE);
        accountListView = root.findViewById(R.id.account_list);
        nextBtn = root.findViewById(R.id.next_btn);
        // SRC_IN replaces the background's colour with the theme colour but keeps its shape.
        nextBtn.getBackground().setColorFilter(BizThemeManager.THEME.getThemeColor(), PorterDuff.Mode.SRC_IN);
    }


    private void initListener() {
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Switching type drops the previous results and selection, so an account found for one
            // identity type can't be submitted under the other.
            clearRequestData();
            if (checkedId == R.id.personal_type) {
                personalLayout.setVisibility(View.VISIBLE);
                enterpriseNumber.setVisibility(View.GONE);
                enterpriseCardLayout.setVisibility(View.GONE);
                checkType = Constants.PERSONAL_TYPE;
            } else {
                personalLayout.setVisibility(View.GONE);
                enterpriseNumber.setVisibility(View.VISIBLE);
                enterpriseCardLayout.setVisibility(View.VISIBLE);
                checkType = Constants.ENTERPRISE_TYPE;
            }
        });

        // Lookup runs on focus loss, not on each keystroke, and only when both name and number are
        // filled; otherwise the user is asked to complete them.
        personalName.setOnEditTextFocusChangeListener(hasFocus -> {
            if (hasFocus) {
                return;
            }
            // Spaces are removed before sending, so "12 34" becomes "1234"; as a regex a single
            // space matches only literal spaces, the same as replace.
            customerName = personalName.getText().replaceAll(" ", "");
            customerCode = personalNumber.getText().replace(" ", "");
            if (!TextUtils.isEmpty(customerName) && !TextUtils.isEmpty(customerCode)) {
                requestCustomerAccount();
            } else {
                ToastUtil.showCenterToast(getContext(), "请完善个人信息");
            }
        });

        // Same check as the name field, so whichever of the two personal fields loses focus last
        // triggers the lookup.
        personalNumber.setOnEditTextFocusChangeListener(hasFocus -> {
            if (hasFocus) {
                return;
            }
            customerName = personalName.getText().replaceAll(" ", "");
            customerCode = personalNumber.getText().replace(" ", "");
            if (!TextUtils.isEmpty(customerName) && !TextUtils.isEmpty(customerCode)) {
                requestCustomerAccount();
            } else {
                ToastUtil.showCenterToast(getContext(), "请完善个人信息");
            }
        });

        // Enterprise lookups send the number as customerName and an empty code. An empty number
        // returns silently, with no toast as in personal mode.
        enterpriseNumber.setOnEditTextFocusChangeListener(hasFocus -> {
            if (hasFocus) {
                return;
            }
            customerName = enterpriseNumber.getText().replaceAll(" ", "");
            customerCode = "";
            if (TextUtils.isEmpty(customerName)) {
                return;
            }
            requestCustomerAccount();
        });

        // Loads the certificate types, and onGetQualificationTypesSuccess shows them in a bottom
        // dialog.
        enterpriseCardLayout.setOnClickListener(v -> {
            iPresenter.getQualificationTypes();
        });

        nextBtn.setOnClickListener(v -> {
            // First link of the submit chain. It stops with a toast when no account has been
            // tapped, but the click is still tracked below.
            getRequestCode(accountId);
            HashMap<String, Object> params = new HashMap<>();
            HashMap<String, Object> custom = new HashMap<>();
            custom.put("customer_ID", customerId);
            params.put("type", checkType);
            params.put("custom", custom);
            StatUtil.onClick("42229656", "c_merchant_j97e6vks", "b_merchant_ak1tkx7y_mc", params);
        });
    }

    private void setRadioBackground(RadioButton radioButton) {
        // Button drawables are tinted only on API 23 and above, where getButtonDrawable exists;
        // older devices keep the default look.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (radioButton.getButtonDrawable() != null) {
            radioButton.getButtonDrawable().setColorFilter(BizThemeManager.THEME.getThemeColor(), PorterDuff.Mode.SRC_IN);
        }
    }


    // 联网查询身份所属的主账号信息
    private void requestCustomerAccount() {
        // Any earlier selection is cleared before a new lookup, so a stale accountId can't reach
        // submit if this lookup fails.
        clearRequestData();
        // Enterprise lookups need a certificate type. Picking one in the dialog calls this method
        // again, so the lookup then continues without another focus change.
        if (checkType == Constants.ENTERPRISE_TYPE && TextUtils.isEmpty(qualificationType)) {
            ToastUtil.showCenterToast(getContext(), "请先选择证件类型");
            return;
        }
        iPresenter.findCustomerAcctInfoById(checkType, customerCode, customerName, qualificationType);
    }

    /**
     * Leaves selectedAccountInfo as it is. It is harmless because updateViewModel is only reached
     * when accountId is non-empty again, which needs a new item tap.
     */
    private void clearRequestData() {
        accountInfoList.clear();
        //清空选择
        if (accountAdapter != null) {
            accountAdapter.reset();
        }
        accountId = "";
        customerId = "";
    }

    private void setAccountListData() {
        // The adapter is created once with the shared list and only reset on later results.
        if (accountAdapter != null) {
            accountAdapter.reset();
            return;
        }
        accountAdapter = new AccountListAdapter((Activity) getContext(), accountInfoList);
        // A tap records the account and customer ids that the next button and updateViewModel
        // later read; a null item changes nothing.
        accountAdapter.setItemOnClickListener(item -> {
            if (item == null) {
                return;
            }
            selectedAccountInfo = item;
            accountId = item.getAcctId();
            customerId = item.getCustomerId();
        });
        accountListView.setLayoutManager(new LinearLayoutManager(getContext()));
        accountListView.setAdapter(accountAdapter);
    }


    /**
     * Reads the parameter, not the field, though the next button passes the field.
     */
    private void getRequestCode(String accountId) {
        if (TextUtils.isEmpty(accountId)) {
            ToastUtil.showCenterToast(getContext(), "请先选择主账号");
            return;
        }
        iPresenter.getRequestCode(accountId);
    }

    @Override
    public void onFindCustomerAcctInfoByIdSuccess(List<CustomerAccountInfo.AccountInfo> accountLists) {
        // The list is refilled in place because the adapter was given this same list object.
        accountLayout.setVisibility(View.VISIBLE);
        accountInfoList.clear();
        accountInfoList.addAll(accountLists);
        setAccountListData();
        ToastUtil.showCenterToast(getContext(), "获取账号信息成功");

        // Clears the error highlight only on the fields of the current mode; the failure callback
        // sets it the same way.
        switch (checkType) {
            case Constants.PERSONAL_TYPE:
                personalName.setErrorViewState(false);
                personalNumber.setErrorViewState(false);
                break;
            case Constants.ENTERPRISE_TYPE:
                enterpriseNumber.setErrorViewState(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFindCustomerAcctInfoByIdFailed(Throwable throwable) {
        switch (checkType) {
            case Constants.PERSONAL_TYPE:
                personalName.setErrorViewState(true);
                personalNumber.setErrorViewState(true);
                break;
            case Constants.ENTERPRISE_TYPE:
                enterpriseNumber.setErrorViewState(true);
                break;
            default:
                break;
        }

        // A ServerException's own message is shown; any other failure gets the generic text.
        ServerException e = null;
        if (throwable instanceof ServerException) {
            e = (ServerException) throwable;
        }
        ToastUtil.showCenterToast(getContext(), e == null ? "获取账号信息失败" : e.getErrorMsg());
    }

    @Override
    public void onGetQualificationTypesSuccess(Map<String, String> qualificationTypesMaps) {
        // A new dialog is built on each tap of the certificate row and filled from the id-to-title
        // map.
        CustomerBottomDialog bottomDialog = new CustomerBottomDialog(getContext(), R.style.BottomDialogs);
        bottomDialog.setOnActionClickListener(new CustomerBottomDialog.OnActionClickListener() {
            @Override
            public void onItemClick(CustomerBottomInfo titleInfo) {
                // The id is kept for the request and the title is shown in the row; the dialog
                // closes before the lookup starts.
                qualificationType = titleInfo.getId();
                enterpriseCradType.setText(titleInfo.getTitle());
                bottomDialog.dismissExternal();
                requestCustomerAccount();
            }
        });
        bottomDialog.setDate(qualificationTypesMaps);
        bottomDialog.showExternal();
    }

    @Override
    public void onGetQualificationTypesFailed(Throwable e) {
        if (e instanceof ServerException) {
            ToastUtil.showCenterToast(getContext(), ((ServerException) e).getErrorMsg());
        }
    }

    @Override
    public void onGetRequestCodeSuccess(String requestCode) {
        // Stored even when empty, but an empty code ends the chain here without a message.
        this.requestCode = requestCode;
        if (TextUtils.isEmpty(requestCode)) {
            return;
        }
        // Second link of the chain; its result arrives in onGetResponseCodeSuccess.
        iPresenter.getResponseCode(requestCode);
    }

    @Override
    public void onGetRequestCodeFailed(Throwable e) {
        if (e instanceof ServerException) {
            ServerException serverException = (ServerException) e;
            // Shows the server's message when it has one, or a fixed text otherwise; other
            // exception types show nothing.
            String errorMsg = TextUtils.isEmpty(serverException.message) ? "获取风控校验码失败" : serverException.message;
            ToastUtil.showCenterToast(getContext(), errorMsg);
        }
    }

    @Override
    public void onGetResponseCodeSuccess(String responseCode) {
        this.responseCode = responseCode;
        // All three values must be present before submitting; if any is missing the user is asked
        // to pick an account again.
        if (TextUtils.isEmpty(accountId) || TextUtils.isEmpty(requestCode) || TextUtils.isEmpty(responseCode)) {
            ToastUtil.showCenterToast(getContext(), "请先选择账号");
        } else {
            updateViewModel();
            // The view model is filled before submit, so the next step can read these values once
            // onSubmitSuccess moves on. The last argument is true only when the work type is
            // FORGET_PASSWORD.
            iPresenter.submit(accountId, requestCode, responseCode, checkType, CustomerViewModelManager.getWorkType(getActivity()) == WorkType.FORGET_PASSWORD);
        }
    }

    @Override
    public void onGetResponseCodeFailed() {
        // Cleared so a later submit can't reuse a response code from an earlier round.
        responseCode = null;
        ToastUtil.showCenterToast(getContext(), "风控校验失败");
    }

    @Override
    public void onSubmitSuccess() {
        if (stepListener != null) {
            // Moves the host to the step named "CheckingFragment"; if no host callback is set,
            // nothing happens.
            stepListener.onNext("CheckingFragment");
        }
    }

    @Override
    public void onSubmitFailed(Throwable e) {
        // Only server errors are passed to the host for handling; other failures are dropped
        // silently.
        if (e instanceof ServerException) {
            if (stepListener != null) {
                stepListener.verifyInformation(e);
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
    public void onDestroy() {
        super.onDestroy();
        // Releases the presenter along with the fragment so it does not outlive it.
        iPresenter.onDestroy();
    }

    /**
     * Copies the chosen account and risk-control codes into the activity-scoped view model for
     * later steps. It needs selectedAccountInfo to be set, which a non-empty accountId guarantees.
     */
    private void updateViewModel() {
        CustomerViewModelManager.setAccountId(getActivity(), accountId);
        CustomerViewModelManager.setRequestCode(getActivity(), requestCode);
        CustomerViewModelManager.setResponseCode(getActivity(), responseCode);
        CustomerViewModelManager.setCheckType(getActivity(), checkType);

        CustomerViewModelManager.setLogin(getActivity(), selectedAccountInfo.getLogin());
        CustomerViewModelManager.setCustomerId(getActivity(), customerId);
        CustomerViewModelManager.setCustomerName(getActivity(), customerName);
        CustomerViewModelManager.setPhone(getActivity(), phone);
    }
}
