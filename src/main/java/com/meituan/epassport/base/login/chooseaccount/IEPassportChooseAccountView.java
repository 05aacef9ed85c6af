/*
 * Receives what the account chooser does: the list to show, a signed-in account or its error, and
 * the outcome of binding WeChat or a national certificate after choosing.
 */
package com.meituan.epassport.base.login.chooseaccount;

import com.meituan.epassport.base.network.model.NeedAcctSwitch;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.ui.IView;
import java.util.List;

public interface IEPassportChooseAccountView extends IView {

    void onInitAccountList(List<NeedAcctSwitch> needAcctSwitches);

    void onLoginSuccess(TokenBaseModel model);

    void onLoginException(Throwable e);

    void onNationBindSuccess();

    void onNationBindFail(Throwable throwable);

    void onWxBindSuccess();

    void onWxBindFail(Throwable throwable);
}
