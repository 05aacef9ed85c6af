package com.meituan.ssologin.retrofit;

/**
 * Common base of the SSO login screens' view interfaces.
 */
public interface IBaseView {
    void showProgress();

    void hideProgress();

    /** The server asks the app to fall back to the web login. */
    void needDegraded();
}
