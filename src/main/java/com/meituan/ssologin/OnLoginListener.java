package com.meituan.ssologin;

/**
 * Outcome of SsoLoginAgent.loginInBackground: the LoginResult as JSON, a failure message (null
 * when the screen already showed it), or the server's request to use the old web login.
 */
public interface OnLoginListener {
    void onLoginSuccess(String loginResultJson);

    void onLoginFailed(String msg);

    void onDegradedOldHtml5();
}
