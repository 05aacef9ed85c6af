package com.meituan.epassport.manage.customerv2.bindphone;

import com.meituan.epassport.base.ui.IView;
import java.util.Map;

public interface IFindAccountBindPhoneView extends IView {

    void onSendNewPhoneSmsCodeSuccess();

    void onSendNewPhoneSmsCodeFailed(Throwable e);

    void onSubmitNewPhoneSuccess();

    void onSubmitNewPhoneFailed(Throwable e);

    void onCurrentAccountAlreadyBinded(Map<String, Object> params, String content);
}
