package com.meituan.epassport.manage.customerv2.verification.face;

import android.support.v4.app.FragmentActivity;

public interface IFindAccountVerficationFaceView {

    void onGetFaceFindVerifyFailed(Throwable throwable);

    FragmentActivity getFragmentActivity();

    void showLoading();

    void hideLoading();

    void onSubmitVerifiyInfoFailed(Throwable throwable);
}
