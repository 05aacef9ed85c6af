/*
 * Gives the fragments and steps of an account-recovery flow one shared store of form state, keyed
 * by the hosting activity. Each static accessor looks up the FindAccountViewModel through the
 * activity-scoped ViewModelProvider, then reads or writes one property on it. Any caller holding
 * the same FragmentActivity therefore sees the same values, and those values survive configuration
 * changes such as rotation for as long as the activity's ViewModelStore lives. Callers never keep
 * a reference to the view model; they pass the activity on every call. Reading a property before
 * anything has set it returns whatever FindAccountViewModel starts with.
 */
package com.meituan.epassport.manage.customerv2.viewModel;

import android.arch.lifecycle.ViewModelProviders;
import android.support.v4.app.FragmentActivity;

import com.meituan.epassport.manage.customer.WorkType;

public class FindAccountViewModelManager {

    /**
     * Copies ten properties, one setter at a time, from a view model built elsewhere into the
     * activity's shared instance, so later reads through this class see them. The find category,
     * legal person name and hide-legal-person flag are not copied and keep their earlier values in
     * the shared instance. A null argument fails on its first getter call, and passing the shared
     * instance itself just writes each value back onto itself.
     */
    public static void setAccountViewModel(final FragmentActivity activity,
                                           final FindAccountViewModel findAccountViewModel) {
        FindAccountViewModel viewModel = getViewModel(activity);
        viewModel.setAccountId(findAccountViewModel.getAccountId());
        viewModel.setPassword(findAccountViewModel.getPassword());
        viewModel.setCustomerId(findAccountViewModel.getCustomerId());
        viewModel.setCustomerName(findAccountViewModel.getCustomerName());
        viewModel.setCheckType(findAccountViewModel.getCheckType());
        viewModel.setWorkType(findAccountViewModel.getWorkType());
        viewModel.setResponseCode(findAccountViewModel.getResponseCode());
        viewModel.setRequestCode(findAccountViewModel.getRequestCode());
        viewModel.setPhone(findAccountViewModel.getPhone());
        viewModel.setLogin(findAccountViewModel.getLogin());
    }

    public static void setAccountId(final FragmentActivity activity, final String accountId) {
        FindAccountViewModel viewModel = getViewModel(activity);
        viewModel.setAccountId(accountId);
    }

    public static String getAccountId(final FragmentActivity activity) {
        FindAccountViewModel viewModel = getViewModel(activity);
        return viewModel.getAccountId();
    }

    public static void setLogin(final FragmentActivity activity, final String login) {
        FindAccountViewModel viewModel = getViewModel(activity);
        viewModel.setLogin(login);
    }

    public static String getLogin(final FragmentActivity activity) {
        FindAccountViewModel viewModel = getViewModel(activity);
        return viewModel.getLogin();
    }

    public static void setCheckType(final FragmentActivity activity, final int checkType) {
        FindAccountViewModel viewModel = getViewModel(activity);
        viewModel.setCheckType(checkType);
    }

    public static int getCheckType(final FragmentActivity activity) {
        FindAccountViewModel viewModel = getViewModel(activity);
        return viewModel.getCheckType();
    }

    public static void setCustomerId(final FragmentActivity activity, final String customerId) {
        FindAccountViewModel viewModel = getViewModel(activity);
        viewModel.setCustomerId(customerId);
    }

    public static String getCustomerId(final FragmentActivity activity) {
        FindAccountViewModel viewModel = getViewModel(activity);
        return viewModel.getCustomerId();
    }

    public static void setCustomerName(final FragmentActivity activity, final String customerName) {
        FindAccountViewModel viewModel = getViewModel(activity);
        viewModel.setCustomerName(customerName);
    }

    public static String getCustomerName(final FragmentActivity activity) {
        FindAccountViewModel viewModel = getViewModel(activity);
        return viewModel.getCustomerName();
    }

    public static void setPhone(final FragmentActivity activity, final String phone) {
        FindAccountViewModel viewModel = getViewModel(activity);
        viewModel.setPhone(phone);
    }

    public static String getPhone(final FragmentActivity activity) {
        FindAccountViewModel viewModel = getViewModel(activity);
        return viewModel.getPhone();
    }

    public static void setRequestCode(final FragmentActivity activity, final String code) {
        FindAccountViewModel viewModel = getViewModel(activity);
        viewModel.setRequestCode(code);
    }

    public static String getRequestCode(final FragmentActivity activity) {
        FindAccountViewModel viewModel = getViewModel(activity);
        return viewModel.getRequestCode();
    }

    public static void setResponseCode(final FragmentActivity activity, final String code) {
        FindAccountViewModel viewModel = getViewModel(activity);
        viewModel.setResponseCode(code);
    }

    public static String getResponseCode(final FragmentActivity activity) {
        FindAccountViewModel viewModel = getViewModel(activity);
        return viewModel.getResponseCode();
    }

    /**
     * Work type has a getter here but no setter of its own; it is written only through
     * setAccountViewModel.
     */
    public static WorkType getWorkType(final FragmentActivity activity) {
        FindAccountViewModel viewModel = getViewModel(activity);
        return viewModel.getWorkType();
    }

    /**
     * The password stays in memory in the shared view model for as long as the activity's
     * ViewModelStore keeps it.
     */
    public static void setPassword(final FragmentActivity activity, final String password) {
        FindAccountViewModel viewModel = getViewModel(activity);
        viewModel.setPassword(password);
    }

    public static String getPassword(final FragmentActivity activity) {
        FindAccountViewModel viewModel = getViewModel(activity);
        return viewModel.getPassword();
    }

    /**
     * This property and the two below it can only be set through their own setters, because
     * setAccountViewModel does not copy them.
     */
    public static void setFindCategory(final FragmentActivity activity, final String findCategory) {
        FindAccountViewModel viewModel = getViewModel(activity);
        viewModel.setFindCategory(findCategory);
    }

    public static String getFindCategory(final FragmentActivity activity) {
        FindAccountViewModel viewModel = getViewModel(activity);
        return viewModel.getFindCategory();
    }

    public static void setLegalPersonName(final FragmentActivity activity, final String legalPersonName) {
        FindAccountViewModel viewModel = getViewModel(activity);
        viewModel.setLegalPersonName(legalPersonName);
    }

    public static String getLegalPersonName(final FragmentActivity activity) {
        FindAccountViewModel viewModel = getViewModel(activity);
        return viewModel.getLegalPersonName();
    }

    public static void setHideLegalPersonInfo(final FragmentActivity activity, final boolean hideLegalPersonInfo) {
        FindAccountViewModel viewModel = getViewModel(activity);
        viewModel.setHideLegalPersonInfo(hideLegalPersonInfo);
    }

    public static boolean getHideLegalPersonInfo(final FragmentActivity activity) {
        FindAccountViewModel viewModel = getViewModel(activity);
        return viewModel.getHideLegalPersonInfo();
    }

    /**
     * ViewModelProviders.of(activity) scopes the lookup to the activity. The first call creates
     * the FindAccountViewModel, later calls with the same activity return that same instance, and
     * a different activity gets a separate one.
     */
    private static FindAccountViewModel getViewModel(final FragmentActivity activity) {
        return ViewModelProviders.of(activity).get(FindAccountViewModel.class);
    }


}
