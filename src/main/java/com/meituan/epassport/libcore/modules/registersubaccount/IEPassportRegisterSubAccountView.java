/*
 * Result of creating a sub-account: the SubAccountBean on success, or the error on failure.
 */
package com.meituan.epassport.libcore.modules.registersubaccount;

import com.meituan.epassport.base.ui.IView;
import com.meituan.epassport.libcore.network.bean.SubAccountBean;

public interface IEPassportRegisterSubAccountView extends IView {

    void onRegisterSubAccSuccess(SubAccountBean subAccountBean);

    void onRegisterSubAccFailed(Throwable error);
}
