package com.meituan.epassport.manage.modifyaccount;

import com.meituan.epassport.base.ui.IView;
import com.meituan.epassport.manage.forgot.model.BizInfoResult;

public interface IEPassportModifyAccountView extends IView {

    void onGetCurrentAccountSuccess(BizInfoResult data);

    void onGetCurrentAccountFailed(Throwable error);

    void changeSuccess();

    void changeFailed(Throwable error);
}
