/*
 * Callbacks for a web-based login page: success, an assist code, general and assist-specific
 * errors, and a URL that needs further checks.
 */
package com.meituan.ssologin.view.api;

import com.meituan.ssologin.entity.response.LoginResponse;
import com.meituan.ssologin.retrofit.IBaseView;

public interface ICommonWebView extends IBaseView {

    void onLoginSuccess(LoginResponse response);

    void getAssistCode(String assistCode);

    void onError(int errorCode, String message);

    void onAssistError(int errorCode, String message);

    void onNeedCheckTodo(String urlNeedVerify);
}
