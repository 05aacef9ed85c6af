/*
 * Callbacks for getting an ssoId from a TGC login: success with the response, failure with a code,
 * an expired TGC, and accounts that need second verification along with their auth types and
 * factors.
 */
package com.meituan.ssologin.view.api;

import com.meituan.ssologin.entity.AuthFactor;
import com.meituan.ssologin.entity.response.TgcLoginResponse;
import com.meituan.ssologin.retrofit.IBaseView;

import java.util.List;

public interface IAuthorizationView extends IBaseView{
    void getSsoIdSuccess(TgcLoginResponse response);
    void getSsoIdFailed(int code, String errorMsg);
    void tgcExpires(String msg);
    // 有的帐号需要二次验证
    void onLoginAuth(int errorCode, String errTitle, String errMsg, List<String> authTypes, String phone, String account, List<AuthFactor> authFactors);
}
