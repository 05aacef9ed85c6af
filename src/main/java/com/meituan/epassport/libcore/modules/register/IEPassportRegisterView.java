/*
 * Callbacks of registration: sending the code, then registering, which delivers the new User on
 * success.
 */
package com.meituan.epassport.libcore.modules.register;

import com.meituan.epassport.base.ui.IView;
import com.meituan.epassport.modules.login.model.User;

public interface IEPassportRegisterView extends IView {

    void onSendSmsSuccess();

    void onSendSmsFailed(Throwable e);

    void onRegisterSuccess(User user);

    void onRegisterFailed(Throwable e);
}
