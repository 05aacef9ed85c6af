/*
 * Callback for the account-list fetch: switchable accounts on success, or a code and message.
 */
package com.meituan.ssologin;

import com.meituan.ssologin.entity.response.AccountListResponse;

import java.util.List;

/**
 * Outcome of SsoLoginAgent.getAccountList.
 */
public interface OnGetAccountListenter {
    void onSuccess(List<AccountListResponse.AccountInfo> accounts);

    void onFailed(int code, String msg);
}
