package com.meituan.epassport.base.thirdparty.loginbywx;

import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.ui.IView;

/**
 * A screen that signs in with WeChat: the code from WeChat, then the sign-in result.
 */
public interface IEPassportWXLoginView extends IView {

    void onWXCodeSuccess(String wxCode);

    void onWXCodeFail();

    void onWXLoginSuccess(TokenBaseModel result);

    void onWXLoginFail(Throwable error);

    void onWXLoginNeedBind(String stateCode, boolean isLogin);
}
