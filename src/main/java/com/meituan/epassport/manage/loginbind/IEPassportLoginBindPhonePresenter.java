package com.meituan.epassport.manage.loginbind;

import android.content.Intent;

public interface IEPassportLoginBindPhonePresenter {

    void onHiddenChanged(boolean hidden);

    void onPause();

    void onDestroy();

    void initBindInfo(Intent intent);

    void verifyPhone(int interCode, String phone);

    void bindMobile(String token, int interCode, String phone, String smsCaptcha);

    void skipBind();
}
