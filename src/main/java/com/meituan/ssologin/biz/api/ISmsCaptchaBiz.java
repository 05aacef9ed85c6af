/*
 * Contract for SMS codes in two flows. The login flow covers sending a login or common code,
 * verifying it into a LoginResponse, and logging in by SMS. The IAM flow sends and verifies codes
 * keyed by ssoid and returns an IamBaseResponse.
 */
package com.meituan.ssologin.biz.api;

import com.meituan.ssologin.entity.request.NativeCommonSmsCodeRequestDTO;
import com.meituan.ssologin.entity.request.NativeTrustedDeviceDTO;
import com.meituan.ssologin.entity.request.SendSmsCodeRequest;
import com.meituan.ssologin.entity.request.SmsLoginRequest;
import com.meituan.ssologin.entity.request.VerifySmsCaptchaRequest;
import com.meituan.ssologin.entity.response.IamBaseResponse;
import com.meituan.ssologin.entity.response.LoginResponse;
import com.meituan.ssologin.entity.response.SendSmsCodeResponse;

import io.reactivex.Observable;

public interface ISmsCaptchaBiz {

    Observable<SendSmsCodeResponse> sendLoginSmsCode(SendSmsCodeRequest requestDTO);

    Observable<SendSmsCodeResponse> sendCommonSmsCode(NativeCommonSmsCodeRequestDTO requestDTO);

    Observable<LoginResponse> verifyLoginSmsCaptcha(VerifySmsCaptchaRequest requestDTO);

    Observable<LoginResponse> verifyCommonSmsCaptcha(NativeTrustedDeviceDTO requestDTO);

    /**
     * SmsCaptchaBiz names these parameters ssoid, smsCodeType and captcha, and passes them to its
     * request as smsCodeType, captcha, ssoid.
     */
    Observable<IamBaseResponse> sendIamSmsCode(String ssoid, String type, String requestCode);

    /**
     * SmsCaptchaBiz builds its request in the order ssoid, requestCode, sms.
     */
    Observable<IamBaseResponse> verifyIamSmsCaptcha(String ssoid, String sms, String requestCode);

    Observable<LoginResponse> smsLogin(SmsLoginRequest request);
}
