/*
 * Turns an account-lookup result into navigation for the view it wraps. If
 * EpassportCommonHorn.verifyIntent allows "ep_customer_find_account", the single match, or the
 * account picked in ChooseAccDialogFragment, opens CustomerFindManagerActivity directly. Otherwise
 * the chosen account is copied into customerViewModel, and the presenter's getRequestCode and then
 * getResponseCode run in turn. Each success callback adds its code to that shared model, and the
 * response-code success opens CustomerManagerActivity. The loading hooks do nothing, and
 * getFragmentActivity forwards to the wrapped view.
 */
package com.meituan.epassport.manage.customer.find.byaccount;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.meituan.epassport.base.horn.EpassportCommonHorn;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.manage.customer.CustomerManagerActivity;
import com.meituan.epassport.manage.customer.WorkType;
import com.meituan.epassport.manage.customer.model.CustomerAccountInfo;
import com.meituan.epassport.manage.customer.phoneinactive.chooseaccount.ChooseAccDialogFragment;
import com.meituan.epassport.manage.customer.viewModel.CustomerViewModel;
import com.meituan.epassport.manage.customerv2.CustomerFindManagerActivity;
import com.meituan.epassport.manage.customerv2.viewModel.FindAccountViewModel;

public class FindCustomerAcctByAcctViewDelegate implements IFindCustomerAcctByAcctView {

    private final IFindCustomerAcctByAcctView iView;
    private final IFindCustomerAcctByAcctPresenter iPresenter;
    private final FragmentManager fragmentManager;
    /**
     * Stays null until initCustomerData runs. onGetRequestCodeSuccess and onGetResponseCodeSuccess
     * write into it, so they depend on getRequestCode having filled it first.
     */
    private CustomerViewModel customerViewModel;
    private final WorkType workType;


    public FindCustomerAcctByAcctViewDelegate(IFindCustomerAcctByAcctView iView, IFindCustomerAcctByAcctPresenter iPresenter, WorkType workType, FragmentManager fragmentManager) {
        this.iView = iView;
        this.iPresenter = iPresenter;
        this.workType = workType;
        this.fragmentManager = fragmentManager;
    }

    /**
     * Builds a fresh model for each chosen account. Integer.parseInt throws on a non-numeric
     * customer type, and the catch swallows it. For example, type "abc" leaves only the account id
     * set, while customer id, name, login and work type stay unset.
     */
    private void initCustomerData(CustomerAccountInfo.AccountInfo accountInfo) {
        if (accountInfo == null) {
            return;
        }
        customerViewModel = new CustomerViewModel();
        try {
            customerViewModel.setAccountId(accountInfo.getAcctId());
            customerViewModel.setCheckType(Integer.parseInt(accountInfo.getCustomerType()));
            customerViewModel.setCustomerId(accountInfo.getCustomerId());
            customerViewModel.setCustomerName(accountInfo.getCustomerName());
            customerViewModel.setLogin(accountInfo.getLogin());
            customerViewModel.setWorkType(workType);
        } catch (Throwable ignore) {
        }

    }

    /**
     * Copies the same fields into a new FindAccountViewModel and starts the activity inside the
     * try block. A parse failure or a launch failure is swallowed, so the user sees nothing
     * happen.
     */
    private void initCustomerDataV2(CustomerAccountInfo.AccountInfo accountInfo) {
        if (accountInfo == null) {
            return;
        }
        FindAccountViewModel findAccountViewModel = new FindAccountViewModel();
        try {
            findAccountViewModel.setAccountId(accountInfo.getAcctId());
            findAccountViewModel.setCheckType(Integer.parseInt(accountInfo.getCustomerType()));
            findAccountViewModel.setCustomerId(accountInfo.getCustomerId());
            findAccountViewModel.setCustomerName(accountInfo.getCustomerName());
            findAccountViewModel.setLogin(accountInfo.getLogin());
            findAccountViewModel.setWorkType(workType);
            Intent intent = CustomerFindManagerActivity.buildIntent(iView.getFragmentActivity(), findAccountViewModel);
            iView.getFragmentActivity().startActivity(intent);
        } catch (Throwable ignore) {
        }

    }

    /**
     * The model is filled before the request-code call so that its success callback has an object
     * to store the code in.
     */
    private void getRequestCode(CustomerAccountInfo.AccountInfo accountInfo) {
        if (accountInfo == null) {
            return;
        }
        initCustomerData(accountInfo);
        iPresenter.getRequestCode(accountInfo.getAcctId());
    }

    @Override
    public void onGetCustomerAcctInfoByAcctSuccess(CustomerAccountInfo customerAccountInfo) {
        // A null or empty account list returns silently with no message. The presenter only calls
        // this method with non-null data.
        if (customerAccountInfo.getCustomerAcctInfos() == null || customerAccountInfo.getCustomerAcctInfos().size() == 0) {
            return;
        }
        if (EpassportCommonHorn.verifyIntent(getFragmentActivity(), "ep_customer_find_account")) {
            // With exactly one account the dialog is skipped. With two or more, the dialog's
            // callback handles the account picked there.
            if (customerAccountInfo.getCustomerAcctInfos().size() == 1) {
                initCustomerDataV2(customerAccountInfo.getCustomerAcctInfos().get(0));
            } else {
                ChooseAccDialogFragment dialogFragment = ChooseAccDialogFragment.with(customerAccountInfo);
                dialogFragment.setCallback(this::initCustomerDataV2);
                dialogFragment.show(fragmentManager, "customersV2");
            }
        } else {
            if (customerAccountInfo.getCustomerAcctInfos().size() == 1) {
                getRequestCode(customerAccountInfo.getCustomerAcctInfos().get(0));
            } else {
                ChooseAccDialogFragment dialogFragment = ChooseAccDialogFragment.with(customerAccountInfo);
                dialogFragment.setCallback(this::getRequestCode);
                dialogFragment.show(fragmentManager, "customers");
            }
        }
    }

    @Override
    public void onGetCustomerAcctInfoByAcctFailed(Throwable throwable) {
        // Only a ServerException shows its message; any other error, such as a network failure,
        // shows nothing.
        if (throwable instanceof ServerException) {
            ToastUtil.showCenterToast(iView.getFragmentActivity(), ((ServerException) throwable).getErrorMsg());
        }
    }

    @Override
    public void onGetRequestCodeSuccess(String requestCode) {
        // The request code is kept on the model and also sent to fetch the response code, which is
        // the second step of the chain.
        customerViewModel.setRequestCode(requestCode);
        iPresenter.getResponseCode(requestCode);
    }

    @Override
    public void onGetRequestCodeFailed(Throwable throwable) {
        if (throwable instanceof ServerException) {
            ToastUtil.showCenterToast(iView.getFragmentActivity(), ((ServerException) throwable).getErrorMsg());
        }
    }

    @Override
    public void onGetResponseCodeSuccess(String responseCode) {
        // Both codes are now on the model, so it carries everything CustomerManagerActivity is
        // given.
        customerViewModel.setResponseCode(responseCode);
        Intent intent = CustomerManagerActivity.buildIntent(iView.getFragmentActivity(), customerViewModel);
        iView.getFragmentActivity().startActivity(intent);
    }

    @Override
    public void onGetResponseCodeFailed() {
        // Shows a fixed message because this failure callback receives no error to read one from.
        ToastUtil.showCenterToast(iView.getFragmentActivity(), "风控校验失败");
    }

    @Override
    public void hideLoading() {
        //ignore
    }

    @Override
    public void showLoading() {
        //ignore
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return iView.getFragmentActivity();
    }
}
