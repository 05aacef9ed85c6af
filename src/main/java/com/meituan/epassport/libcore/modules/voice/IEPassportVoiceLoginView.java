/*
 * Callbacks of voice sign-in: verification delivers a SendSmsResult and sign-in delivers a User.
 * Each step also has a failure with its error.
 */
package com.meituan.epassport.libcore.modules.voice;

import com.meituan.epassport.base.ui.IView;
import com.meituan.epassport.modules.login.model.SendSmsResult;
import com.meituan.epassport.modules.login.model.User;

public interface IEPassportVoiceLoginView extends IView {

    void onLoginSuccess(User user);

    void onLoginFailed(Throwable throwable);

    void onVoiceVerifySuccess(SendSmsResult smsResult);

    void onVoiceVerifyFailed(Throwable throwable);
}
