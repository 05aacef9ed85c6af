/*
 * SMS code sending and checking across two hosts. The login-flow calls pass the caller's request
 * objects to the login-host NetService, and some map to differently named service calls. The
 * IAM-flow calls build their own request from loose strings and send it to the IAM-host
 * NetService. The constructor argument orders there differ from the parameter orders.
 */
package com.meituan.ssologin.biz.impl;

import com.meituan.ssologin.biz.api.BaseBiz;
import com.meituan.ssologin.biz.api.ISmsCaptchaBiz;
import com.meituan.ssologin.entity.request.NativeCommonSmsCodeRequestDTO;
import com.meituan.ssologin.entity.request.NativeTrustedDeviceDTO;
import com.meituan.ssologin.entity.request.SendIamSmsCaptchaRequest;
import com.meituan.ssologin.entity.request.SendSmsCodeRequest;
import com.meituan.ssologin.entity.request.SmsLoginRequest;
import com.meituan.ssologin.entity.request.VerifyIamSmsCaptchaRequest;
import com.meituan.ssologin.entity.request.VerifySmsCaptchaRequest;
import com.meituan.ssologin.entity.response.IamBaseResponse;
import com.meituan.ssologin.entity.response.LoginResponse;
import com.meituan.ssologin.entity.response.SendSmsCodeResponse;

import io.reactivex.Observable;

public class SmsCaptchaBiz extends BaseBiz implements ISmsCaptchaBiz{

    @Override
    public Observable<SendSmsCodeResponse> sendLoginSmsCode(SendSmsCodeRequest requestDTO) {
        return getMLoginNetService().sendLoginSmsCode(requestDTO);
    }

    @Override
    public Observable<SendSmsCodeResponse> sendCommonSmsCode(NativeCommonSmsCodeRequestDTO requestDTO) {
        return getMLoginNetService().sendCommonSmsCode(requestDTO);
    }

    @Override
    public Observable<LoginResponse> verifyLoginSmsCaptcha(
            VerifySmsCaptchaRequest requestDTO) {
        // The interface name verifyLoginSmsCaptcha maps to the service's verifySmsCaptcha.
        return getMLoginNetService().verifySmsCaptcha(requestDTO);
    }

    @Override
    public Observable<LoginResponse> verifyCommonSmsCaptcha(
            NativeTrustedDeviceDTO requestDTO) {
        // The common-code check maps to the service's verifyCommonCaptcha and takes a
        // NativeTrustedDeviceDTO.
        return getMLoginNetService().verifyCommonCaptcha(requestDTO);
    }

    @Override
    public Observable<IamBaseResponse> sendIamSmsCode(String ssoid, String smsCodeType, String captcha) {
        // The constructor receives smsCodeType, captcha, ssoid, so ssoid moves from first
        // parameter to last argument.
        SendIamSmsCaptchaRequest requestDTO =new SendIamSmsCaptchaRequest(smsCodeType,captcha,ssoid);
        return getMIamNetService().sendIamSmsCaptcha(requestDTO);
    }

    @Override
    public Observable verifyIamSmsCaptcha(String ssoid, String code, String requestCode) {
        // The constructor order is ssoid, requestCode, code; the code and requestCode swap places
        // relative to the parameters.
        VerifyIamSmsCaptchaRequest requestDTO=new VerifyIamSmsCaptchaRequest(ssoid,requestCode,code);
        return getMIamNetService().verifyIamSmsCaptcha(requestDTO);
    }

    @Override
    public Observable smsLogin(SmsLoginRequest requestDTO) {
        // Declared with a raw Observable, so subscribers get no element type even though the
        // interface promises a LoginResponse.
        return getMLoginNetService().smsLogin(requestDTO);
    }
}
