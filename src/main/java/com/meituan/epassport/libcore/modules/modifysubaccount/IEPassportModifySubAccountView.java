package com.meituan.epassport.libcore.modules.modifysubaccount;

import com.meituan.epassport.base.ui.IView;
import com.meituan.epassport.libcore.network.bean.SubAccountBean;

/**
 * Screen that shows a sub-account and saves changes to it.
 */
public interface IEPassportModifySubAccountView extends IView {

    void onQuerySubAccInfoSuccess(SubAccountBean.BizAcctInfoTOBean info);

    void onQuerySubAccInfoFailed(Throwable throwable);

    void onModifySubAccSuccess();

    void onModifySubAccFailed(Throwable throwable);
}
