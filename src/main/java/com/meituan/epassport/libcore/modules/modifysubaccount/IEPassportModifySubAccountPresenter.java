/*
 * Loads and edits one sub-account by userId: its name, password and phone, one at a time or
 * together.
 */
package com.meituan.epassport.libcore.modules.modifysubaccount;

public interface IEPassportModifySubAccountPresenter {

    void onPause();

    void onHiddenChanged(boolean hidden);

    void querySubAccountInfo(String userId);

    void modifySubAccountName(String userId, String name);

    void modifySubAccountPassword(String userId, String password);

    void modifySubAccountPhone(String userId, int interCode, String mobile);

    void modifySubAccount(String userId, String name, String password, int interCode, String mobile);

    /**
     * Differs from the overload above only in also taking an account.
     */
    void modifySubAccount(String userId, String account, String name, String password, int interCode, String mobile);

    void onDestroy();
}
