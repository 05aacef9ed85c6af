package com.meituan.epassport.manage.customerv2.verification;

import com.meituan.epassport.base.ui.IView;
import com.meituan.epassport.manage.customerv2.model.CategoryInfo;

public interface IFindAccountVerificationView extends IView {

    void onFindCategorySuccess(CategoryInfo categoryInfo);

    void onFindCategoryFailed(Throwable throwable);
}
