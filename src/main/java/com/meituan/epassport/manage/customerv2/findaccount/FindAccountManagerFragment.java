/*
 * Drives the first step of finding an account: the user picks enterprise or personal mode, fills
 * the matching fields and taps next, which hands the entries to a presenter. The presenter answers
 * through the view callbacks. A found list opens a selection dialog, the chosen account is stored
 * per activity through FindAccountViewModelManager, and its category is then requested. Only when
 * that category request succeeds does the host activity's step callback advance. checkType holds
 * the mode, 2 for enterprise and 1 for personal, and is read both when sending the request and
 * when saving the selection.
 */
package com.meituan.epassport.manage.customerv2.findaccount;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.staterx.StateObservable;
import com.meituan.epassport.base.track.StatUtil;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.customer.model.CustomerAccountInfo;
import com.meituan.epassport.manage.customer.view.CustomerFormEditText;
import com.meituan.epassport.manage.customerv2.CustomerPointUtils;
import com.meituan.epassport.manage.customerv2.CustomerSelectAccountDialog;
import com.meituan.epassport.manage.customerv2.OnCustomerFindStepCallBack;
import com.meituan.epassport.manage.customerv2.model.CategoryInfo;
import com.meituan.epassport.manage.customerv2.viewModel.FindAccountViewModelManager;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FindAccountManagerFragment extends BaseFragment implements IFindAccountManagerView {

    private TextView enterpriseBtn;
    private TextView personageBtn;
    private CustomerFormEditText enterpriseNumber;
    private CustomerFormEditText personalName;
    private CustomerFormEditText personalNumber;
    private TextView nextBtn;
    private IFindAccountManagerPresenter iPresenter;
    /**
     * Current mode: 1 shows the name and ID fields, 2 shows the enterprise number field, and any
     * other value makes requestCustomerAccount send nothing.
     */
    private int checkType;
    /**
     * Taken from the host context in onAttach; called only after the category lookup succeeds.
     */
    private OnCustomerFindStepCallBack stepListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the view exists and given this fragment as its view, so every presenter
        // result comes back through the callbacks below.
        iPresenter = new FindAccountManagerPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.customer_find_account_manager_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initListener();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast is unchecked, so a host that does not implement OnCustomerFindStepCallBack
        // fails with ClassCastException on attach.
        stepListener = (OnCustomerFindStepCallBack) context;
    }


    private void initView(View view) {
        // Starts in enterprise mode; this value must agree with the button selection and field
        // visibility set just below.
        checkType = 2;
        enterpriseBtn = view.findViewById(R.id.customer_type_enterprise);
        enterpriseBtn.setSelected(true);
        personageBtn = view.findViewById(R.id.customer_type_personage);
        personageBtn.setSelected(false);

        personalName = view.findViewById(R.id.find_account_person_name);
        personalNumber = view.findViewById(R.id.find_account_person_id_card);
        enterpriseNumber = view.findViewById(R.id.find_account_enterprise_num);
        nextBtn = view.findViewById(R.id.next_btn);

        // Only the personal fields are hidden here; the enterprise field keeps the visibility from
        // the layout.
        personalState(View.GONE);
    }

    private void initListener() {
        // throttleFirst lets the first tap through and drops any further taps within one second,
        // so a quick double tap cannot switch modes twice or send two requests.
        RxView.clicks(enterpriseBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(aVoid -> customerTypeChange(2));

        RxView.clicks(personageBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(aVoid -> customerTypeChange(1));

        RxView.clicks(nextBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(aVoid -> requestCustomerAccount());

        // Ties the next button's state to the enterprise number field to match the starting mode;
        // customerTypeChange binds it again on every switch.
        StateObservable.assemble()
                .appendTextView(enterpriseNumber.getEditText())
                .subscribe(nextBtn);

    }

    private void customerTypeChange(int type) {

        // Stored before the views change, so a later next tap uses the new mode; any type other
        // than 1 falls into the enterprise branch.
        this.checkType = type;
        if (type == 1) {
            // 个体工商
            enterpriseBtn.setSelected(false);
            personageBtn.setSelected(true);
            personalState(View.VISIBLE);
            enterpriseState(View.GONE);

            // In personal mode both the name and the ID field feed the next button's state.
            StateObservable.assemble()
                    .appendTextView(personalName.getEditText())
                    .appendTextView(personalNumber.getEditText())
                    .subscribe(nextBtn);
        } else {
            // 企业个体
            enterpriseBtn.setSelected(true);
            personageBtn.setSelected(false);
            personalState(View.GONE);
            enterpriseState(View.VISIBLE);

            StateObservable.assemble()
                    .appendTextView(enterpriseNumber.getEditText())
                    .subscribe(nextBtn);
        }
    }

    private void personalState(int type) {
        personalName.setVisibility(type);
        personalNumber.setVisibility(type);
    }

    private void enterpriseState(int type) {
        enterpriseNumber.setVisibility(type);
    }

    private void requestCustomerAccount() {
        // Empty input stops here with a centered toast, and no request is sent.
        if (checkType == 1) {
            String personName = personalName.getText();
            String personNum = personalNumber.getText();
            if (TextUtils.isEmpty(personName) || TextUtils.isEmpty(personNum)) {
                ToastUtil.showCenterToast(getContext(), "请完善个人信息");
                return;
            }
            // The ID number goes out as the customer code and the name as the customer name.
            iPresenter.getCustomerAcctByPersonalInfos(checkType, personNum, personName);
        } else if (checkType == 2) {
            String enterNum = enterpriseNumber.getText();
            if (TextUtils.isEmpty(enterNum)) {
                ToastUtil.showCenterToast(getContext(), "请完善身份信息");
                return;
            }
            // Only the enterprise number is sent; the presenter places it in the customerName
            // parameter.
            iPresenter.getCustomerAcctByEnterpriseInfos(checkType, enterNum);
        }
    }

    @Override
    public void onFindCustomerAcctInfoByIdSuccess(List<CustomerAccountInfo.AccountInfo> items) {
        // Reached only with a non-empty list, because the presenter shows a toast and stops when
        // the list is missing or empty.
        CustomerSelectAccountDialog customerSelectAccountDialog = new CustomerSelectAccountDialog(getFragmentActivity(), R.style.BottomDialogs);
        // With exactly one account, index 0 is preselected; with two or more, the overload without
        // an index is used.
        if (items.size() == 1) {
            customerSelectAccountDialog.setDateDefaultSelect(items, 0);
        } else {
            customerSelectAccountDialog.setDateDefaultSelect(items);
        }
        customerSelectAccountDialog.setOnActionClickListener(new CustomerSelectAccountDialog.OnActionClickListener() {
            @Override
            public void onSelectAccount(CustomerAccountInfo.AccountInfo item) {
                customerSelectAccountDialog.dismissExternal();
                // The selection is saved before the category request, so the stored values are in
                // place by the time onFindCategorySuccess advances the step.
                updateViewModel(item);
                iPresenter.getFindCategory(item.getAcctId());
                CustomerPointUtils.onMCBuriedPoint(getFragmentActivity(),
                        "42252049",
                        "c_merchant_uxisyvvf",
                        "b_merchant_q69zd2v1_mc", 0);
            }
        });
        customerSelectAccountDialog.showExternal();

        // Logs a successful lookup with result 0; the failure callbacks log the server error code
        // under the same point id.
        onNextPoint("b_merchant_duzyuibv_mc", 0);
    }

    @Override
    public void onFindCustomerAcctInfoByIdFailed(Throwable throwable) {
        // Only a ServerException produces a toast and a tracking event; other errors leave nothing
        // visible beyond the loading indicator the presenter has already hidden.
        if (throwable instanceof ServerException) {
            ToastUtil.showCenterToast(getContext(), ((ServerException) throwable).getErrorMsg());

            onNextPoint("b_merchant_duzyuibv_mc", ((ServerException) throwable).code);
        }
    }

    @Override
    public void onFindCategorySuccess(CategoryInfo info) {
        // The category info is not read; success only moves the host to its next step, if a
        // listener is attached.
        if (stepListener != null) {
            stepListener.onNext();
        }

    }

    @Override
    public void onFindCategoryFailed(Throwable throwable) {
        if (throwable instanceof ServerException) {
            ToastUtil.showCenterToast(getContext(), ((ServerException) throwable).getErrorMsg());
            // Category failures are logged under the same point id as account lookup failures.
            onNextPoint("b_merchant_duzyuibv_mc", ((ServerException) throwable).code);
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

    private void updateViewModel(CustomerAccountInfo.AccountInfo accountInfo) {
        FindAccountViewModelManager.setAccountId(getActivity(), accountInfo.getAcctId());
        // Stores the current mode with the account fields so that later steps share it.
        FindAccountViewModelManager.setCheckType(getActivity(), checkType);
        FindAccountViewModelManager.setLogin(getActivity(), accountInfo.getLogin());
        FindAccountViewModelManager.setCustomerId(getActivity(), accountInfo.getCustomerId());
        FindAccountViewModelManager.setCustomerName(getActivity(), accountInfo.getCustomerName());
        FindAccountViewModelManager.setPhone(getActivity(), accountInfo.getPhone());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart, so coming back to this fragment logs the page again.
        StatUtil.onPageStart("42252049",
                "c_merchant_uxisyvvf");
    }

    private void onNextPoint(String pointId, int resultId) {
        // Builds a nested map such as custom → result → 1001 for a server code of 1001, or result
        // 0 on success.
        HashMap<String, Object> valMap = new HashMap<>();
        HashMap<String, Object> map = new HashMap<>();
        map.put("result", resultId);
        valMap.put("custom", map);
        StatUtil.onClick("42252049",
                "c_merchant_uxisyvvf", pointId, valMap);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribes the presenter's pending requests once the fragment is destroyed.
        iPresenter.onDestroy();
    }
}
