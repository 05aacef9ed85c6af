package com.meituan.epassport.libcore.modules.modifyaccount;

import com.meituan.epassport.base.ui.IView;

/**
 * Result of changing the account: success, or failure with its error.
 */
public interface IEPassportModifyAccountView extends IView {

    void changeSuccess();

    void changeFailed(Throwable throwable);
}
