/*
 * Drives the account chooser: it takes the list of accounts bound to a phone, signs in the one
 * picked with a ticket, optionally binding WeChat or a national certificate, and follows the
 * screen's lifecycle.
 */
package com.meituan.epassport.base.login.chooseaccount;

import com.meituan.epassport.base.login.model.MobileInfoNew;
import com.meituan.epassport.base.network.model.NeedAcctSwitch;
import java.util.List;

public interface IEPassportChooseAccountPresenter {

    void setAccountListData(List<NeedAcctSwitch> accounts);

    void chooseAndLogin(MobileInfoNew selectAccount, String ticket);

    void chooseAccountLoginAndBindWX(MobileInfoNew selectAccount, String ticket, String code);

    void chooseAccountLoginAndBindNation(MobileInfoNew selectAccount, String ticket, String code);

    void onHiddenChanged(boolean hidden);

    void onPause();

    void onDestroy();
}
