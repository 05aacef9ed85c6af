/*
 * Receives sign-up outcomes: code sent or failed, the new account's token or a failure, and each
 * change to the edited text.
 */
package com.meituan.epassport.base.signup;

import android.text.Editable;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.ui.IView;

public interface IEPassportSignUpView extends IView {

    void onSendSmsSuccess();

    void onSendSmsFailed(Throwable e);

    void onSignUpSuccess(TokenBaseModel tokenBaseModel);

    void onSignUpFailed(Throwable e);

    void afterTextChange(Editable s);
}
