package com.meituan.epassport.manage.modifypassword.forgot;

import com.meituan.epassport.base.ui.IView;

public interface IModifyForgotResetPasswordView extends IView {

    void onResetPasswordSuccess();

    void onResetPasswordFailed(Throwable e);
}
