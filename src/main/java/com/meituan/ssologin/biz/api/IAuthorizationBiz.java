/*
 * Contract for exchanging a TgcLoginRequest for a TgcLoginResponse. The exchange can be plain, can
 * carry a client id, redirect URL and response type, or can go through a separate auth variant.
 */
package com.meituan.ssologin.biz.api;

import com.meituan.ssologin.entity.request.TgcLoginRequest;
import com.meituan.ssologin.entity.response.TgcLoginResponse;

import io.reactivex.Observable;

/**
 * 授权登陆
 */

public interface IAuthorizationBiz {

     Observable<TgcLoginResponse> getSsioId(TgcLoginRequest request, String clientId,
                                                  String redirectUrl, String responseType);

     Observable<TgcLoginResponse> getSsioId(TgcLoginRequest request);

     Observable<TgcLoginResponse> getSsioIdAuth(TgcLoginRequest request);

}
