/*
 * Result of adding an account: the TokenBaseModel on success, or the error on failure.
 */
package com.meituan.epassport.manage.addaccount;

import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.ui.IView;

public interface IEPassportAddAccountView extends IView {

    void onAddAccountSuccess(TokenBaseModel data);

    void onAddAccountFailed(Throwable e);
}
