/*
 * Checks a phone number and account pair by sending the caller's CheckedPhoneAndMisRequest through
 * the login-host NetService.
 */
package com.meituan.ssologin.biz.impl;

import com.meituan.ssologin.biz.api.BaseBiz;
import com.meituan.ssologin.biz.api.IVerifyAccountAndPhoneBiz;
import com.meituan.ssologin.entity.request.CheckedPhoneAndMisRequest;
import com.meituan.ssologin.entity.response.CheckedPhoneAndMisResponse;

import io.reactivex.Observable;

public class VerifyAccountAndPhoneBiz extends BaseBiz implements IVerifyAccountAndPhoneBiz {

    @Override
    public Observable<CheckedPhoneAndMisResponse> checkedPhoneAndMis(CheckedPhoneAndMisRequest requestDTO) {
        // No request is built here; the DTO and the resulting observable pass through untouched.
        return getMLoginNetService().checkedPhoneAndMis(requestDTO);
    }

}
