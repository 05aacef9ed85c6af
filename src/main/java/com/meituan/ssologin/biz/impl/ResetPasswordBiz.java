/*
 * Password reset: the caller's ResetPasswordRequest is sent as is through the IAM-host NetService.
 */
package com.meituan.ssologin.biz.impl;

import com.meituan.ssologin.biz.api.BaseBiz;
import com.meituan.ssologin.biz.api.IResetPasswordBiz;
import com.meituan.ssologin.entity.request.ResetPasswordRequest;
import com.meituan.ssologin.entity.response.IamBaseResponse;

import io.reactivex.Observable;

public class ResetPasswordBiz extends BaseBiz implements IResetPasswordBiz{

    @Override
    public Observable<IamBaseResponse> resetPassword(ResetPasswordRequest requestDTO) {
        // Uses the IAM host rather than the login host, and returns the IamBaseResponse observable
        // unchanged.
        return getMIamNetService().resetPassword(requestDTO);
    }
}
