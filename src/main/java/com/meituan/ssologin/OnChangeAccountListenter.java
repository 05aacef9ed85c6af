package com.meituan.ssologin;

/**
 * Outcome of SsoLoginAgent.changeAccount: the new LoginResult as JSON, or a failure.
 */
public interface OnChangeAccountListenter {
    void onSuccess(String loginResultJson);

    void onFailed(int code, String msg);
}
