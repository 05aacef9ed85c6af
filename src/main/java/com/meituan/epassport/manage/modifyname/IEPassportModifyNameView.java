package com.meituan.epassport.manage.modifyname;

import com.meituan.epassport.base.ui.IView;

public interface IEPassportModifyNameView extends IView {

    void changeSuccess();

    void changeFailed(Throwable e);
}
