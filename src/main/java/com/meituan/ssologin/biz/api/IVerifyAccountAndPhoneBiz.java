/*
 * Checks that a phone number matches an account; the emitted reply also gives the login channel
 * and verification details.
 */
package com.meituan.ssologin.biz.api;

import com.meituan.ssologin.entity.request.CheckedPhoneAndMisRequest;
import com.meituan.ssologin.entity.response.CheckedPhoneAndMisResponse;

import io.reactivex.Observable;

public interface IVerifyAccountAndPhoneBiz {
    Observable<CheckedPhoneAndMisResponse> checkedPhoneAndMis(CheckedPhoneAndMisRequest requestDTO);
}
