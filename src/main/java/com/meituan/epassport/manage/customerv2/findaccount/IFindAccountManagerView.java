package com.meituan.epassport.manage.customerv2.findaccount;

import com.meituan.epassport.base.ui.IView;
import com.meituan.epassport.manage.customer.model.CustomerAccountInfo;
import com.meituan.epassport.manage.customerv2.model.CategoryInfo;
import java.util.List;

public interface IFindAccountManagerView extends IView {

    void onFindCustomerAcctInfoByIdSuccess(List<CustomerAccountInfo.AccountInfo> items);

    void onFindCustomerAcctInfoByIdFailed(Throwable throwable);

    void onFindCategorySuccess(CategoryInfo info);

    void onFindCategoryFailed(Throwable throwable);
}
