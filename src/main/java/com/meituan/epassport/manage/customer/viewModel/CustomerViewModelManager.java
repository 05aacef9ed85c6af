/*
 * Static helpers that read and write the customer flow's state in a CustomerViewModel scoped to a
 * FragmentActivity. Every call goes through getViewModel, so all screens hosted by the same
 * activity share one instance. Its values last as long as that activity's ViewModel store, which
 * includes configuration changes. setAccountViewModel copies a whole set of fields in at once, and
 * the other methods get or set a single field.
 */
package com.meituan.epassport.manage.customer.viewModel;

import android.arch.lifecycle.ViewModelProviders;
import android.support.v4.app.FragmentActivity;

import com.meituan.epassport.manage.customer.WorkType;

/**
 * 客户数据模型
 */
public class CustomerViewModelManager {

    /**
     * Copies field by field into the activity's own instance instead of replacing it. The passed
     * object is only a source of values, and any caller already holding the shared instance sees
     * the update.
     */
    public static void setAccountViewModel(FragmentActivity activity, CustomerViewModel customerViewModel) {
        CustomerViewModel viewModel = getViewModel(activity);
        viewModel.setAccountId(customerViewModel.getAccountId());
        viewModel.setPassword(customerViewModel.getPassword());
        viewModel.setCustomerId(customerViewModel.getCustomerId());
        viewModel.setCustomerName(customerViewModel.getCustomerName());
        viewModel.setCheckType(customerViewModel.getCheckType());
        viewModel.setWorkType(customerViewModel.getWorkType());
        viewModel.setResponseCode(customerViewModel.getResponseCode());
        viewModel.setRequestCode(customerViewModel.getRequestCode());
        viewModel.setPhone(customerViewModel.getPhone());
        viewModel.setLogin(customerViewModel.getLogin());
    }

    public static void setAccountId(FragmentActivity activity, String accountId) {
        CustomerViewModel viewModel = getViewModel(activity);
        viewModel.setAccountId(accountId);
    }

    public static String getAccountId(FragmentActivity activity) {
        return getViewModel(activity).getAccountId();
    }

    /**
     * Stores the value passed as devLoginId in the view model's login field.
     */
    public static void setLogin(FragmentActivity activity, String devLoginId) {
        CustomerViewModel viewModel = getViewModel(activity);
        viewModel.setLogin(devLoginId);
    }

    public static String getLogin(FragmentActivity activity) {
        return getViewModel(activity).getLogin();
    }

    public static void setCheckType(FragmentActivity activity, int checkType) {
        CustomerViewModel viewModel = getViewModel(activity);
        viewModel.setCheckType(checkType);
    }

    public static int getCheckType(FragmentActivity activity) {
        return getViewModel(activity).getCheckType();
    }

    public static void setCustomerId(FragmentActivity activity, String customerId) {
        CustomerViewModel viewModel = getViewModel(activity);
        viewModel.setCustomerId(customerId);
    }

    public static String getCustomerId(FragmentActivity activity) {
        return getViewModel(activity).getCustomerId();
    }

    public static void setCustomerName(FragmentActivity activity, String customerName) {
        CustomerViewModel viewModel = getViewModel(activity);
        viewModel.setCustomerName(customerName);
    }

    public static String getCustomerName(FragmentActivity activity) {
        return getViewModel(activity).getCustomerName();
    }

    public static void setPhone(FragmentActivity activity, String phone) {
        CustomerViewModel viewModel = getViewModel(activity);
        viewModel.setPhone(phone);
    }

    public static String getPhone(FragmentActivity activity) {
        return getViewModel(activity).getPhone();
    }

    public static void setRequestCode(FragmentActivity activity, String requestCode) {
        CustomerViewModel viewModel = getViewModel(activity);
        viewModel.setRequestCode(requestCode);
    }

    public static String getRequestCode(FragmentActivity activity) {
        return getViewModel(activity).getRequestCode();
    }

    public static void setResponseCode(FragmentActivity activity, String responseCode) {
        CustomerViewModel viewModel = getViewModel(activity);
        viewModel.setResponseCode(responseCode);
    }

    public static String getResponseCode(FragmentActivity activity) {
        return getViewModel(activity).getResponseCode();
    }

    /**
     * This class has only a getter for the work type; it is written through setAccountViewModel.
     */
    public static WorkType getWorkType(FragmentActivity activity) {
        return getViewModel(activity).getWorkType();
    }

    public static void setPassword(FragmentActivity activity, String password) {
        CustomerViewModel viewModel = getViewModel(activity);
        viewModel.setPassword(password);
    }

    public static String getPassword(FragmentActivity activity) {
        return getViewModel(activity).getPassword();
    }

    /**
     * ViewModelProviders creates the CustomerViewModel the first time this activity asks for it
     * and returns that same instance afterwards. The activity must already be attached to its
     * application.
     */
    private static CustomerViewModel getViewModel(FragmentActivity activity) {
        return ViewModelProviders.of(activity).get(CustomerViewModel.class);
    }



}
