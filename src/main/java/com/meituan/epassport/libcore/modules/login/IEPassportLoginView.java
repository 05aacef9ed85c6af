/*
 * Callbacks of a login screen: sending the code, and signing in, which delivers the User on
 * success.
 */
package com.meituan.epassport.libcore.modules.login;

import com.meituan.epassport.base.ui.IView;
import com.meituan.epassport.modules.login.model.User;

public interface IEPassportLoginView extends IView {

    void onSendSmsSuccess();

    void onSendSmsFailed(Throwable throwable);

    void onLoginSuccess(User user);

    void onLoginFailed(Throwable throwable);
}
