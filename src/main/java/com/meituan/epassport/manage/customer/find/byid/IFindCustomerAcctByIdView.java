/*
 * Callbacks of finding customer accounts by identity. The lookup delivers a list of AccountInfo,
 * and the qualification types arrive as a map. The code callbacks repeat IVerifyView's, and
 * submission has its own success and failure. The screen also gets the IView members.
 */
package com.meituan.epassport.manage.customer.find.byid;

import com.meituan.epassport.base.ui.IView;
import com.meituan.epassport.manage.customer.find.IVerifyView;
import com.meituan.epassport.manage.customer.model.CustomerAccountInfo;
import java.util.List;
import java.util.Map;

public interface IFindCustomerAcctByIdView extends IView, IVerifyView {

    /**
     * The list may hold several accounts for one customer.
     */
    void onFindCustomerAcctInfoByIdSuccess(List<CustomerAccountInfo.AccountInfo> accountLists);

    void onFindCustomerAcctInfoByIdFailed(Throwable throwable);

    void onGetQualificationTypesSuccess(Map<String, String> qualificationTypesMaps);

    void onGetQualificationTypesFailed(Throwable e);

    void onGetRequestCodeSuccess(String requestCode);

    void onGetRequestCodeFailed(Throwable e);

    void onGetResponseCodeSuccess(String responseCode);

    void onGetResponseCodeFailed();

    void onSubmitSuccess();

    void onSubmitFailed(Throwable e);
}
