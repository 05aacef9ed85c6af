/*
 * Sends a password-reset request; the emitted IAM reply's status and error give the outcome.
 */
package com.meituan.ssologin.biz.api;

import com.meituan.ssologin.entity.request.ResetPasswordRequest;
import com.meituan.ssologin.entity.response.IamBaseResponse;

import io.reactivex.Observable;

public interface IResetPasswordBiz {
    Observable<IamBaseResponse> resetPassword(ResetPasswordRequest requestDTO);
}
