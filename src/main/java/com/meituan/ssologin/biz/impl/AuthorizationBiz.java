/*
 * Fetches ssoids and H5 approvals through the login-host NetService. The one-argument getSsioId
 * reuses the four-argument service call with empty strings. getAuthApprove is an extra method that
 * the interface does not declare, and getSsioIdAuth uses its own service call that takes only the
 * request.
 */
package com.meituan.ssologin.biz.impl;

import com.meituan.ssologin.biz.api.BaseBiz;
import com.meituan.ssologin.biz.api.IAuthorizationBiz;
import com.meituan.ssologin.entity.request.AuthH5ApproveRequest;
import com.meituan.ssologin.entity.request.TgcLoginRequest;
import com.meituan.ssologin.entity.response.AuthH5ApproveResponse;
import com.meituan.ssologin.entity.response.TgcLoginResponse;

import io.reactivex.Observable;

public class AuthorizationBiz extends BaseBiz implements IAuthorizationBiz{
    /**
     * Fills client id, redirect URL and response type with empty strings, not nulls, so the
     * service always receives all four arguments.
     */
    @Override
    public Observable<TgcLoginResponse>  getSsioId(TgcLoginRequest tgcLoginRequest) {
        return getMLoginNetService().getSsoId(tgcLoginRequest
                ,"","","");
    }

    /**
     * Passes the caller's values straight through. The return type is the raw Observable, so
     * subscribers get no compile-time element type.
     */
    @Override
    public Observable getSsioId(TgcLoginRequest tgcLoginRequest, String clientId,
                                      String redirectUrl, String responseType) {
        return getMLoginNetService().getSsoId(tgcLoginRequest
                ,clientId,redirectUrl,responseType);
    }
    /**
     * Not declared on IAuthorizationBiz, so callers need an AuthorizationBiz reference to use it.
     */
    public Observable<AuthH5ApproveResponse> getAuthApprove(AuthH5ApproveRequest authH5ApproveRequest, String clientId,
                                                            String redirectUrl, String responseType) {
        return getMLoginNetService().getAuthApprove(authH5ApproveRequest
                ,clientId,redirectUrl,responseType);
    }

    /**
     * Sends only the request, with none of the client id, redirect or response type arguments.
     */
    @Override
    public Observable<TgcLoginResponse> getSsioIdAuth(TgcLoginRequest tgcLoginRequest) {
        return getMLoginNetService().getSsoIdAuth(tgcLoginRequest
                );
    }
}
