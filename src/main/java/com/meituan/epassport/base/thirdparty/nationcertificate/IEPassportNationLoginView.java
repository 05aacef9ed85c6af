package com.meituan.epassport.base.thirdparty.nationcertificate;

import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.ui.IView;

/**
 * A screen that signs in with the national identity certificate: the code, then the sign-in
 * result.
 */
public interface IEPassportNationLoginView extends IView {

    void onNationCodeSuccess(String code, String extra);

    void onNationCodeFail();

    void onNationLoginSuccess(TokenBaseModel result);

    void onNationLoginFail(Throwable error);

    void onNationLoginNeedBind(String code, boolean isLogin);
}
