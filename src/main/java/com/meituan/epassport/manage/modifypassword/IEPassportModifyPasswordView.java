package com.meituan.epassport.manage.modifypassword;

import com.meituan.epassport.base.ui.IView;

public interface IEPassportModifyPasswordView extends IView {

    void onModifyPasswordSuccess();

    void onModifyPasswordFailed(Throwable e);
}
