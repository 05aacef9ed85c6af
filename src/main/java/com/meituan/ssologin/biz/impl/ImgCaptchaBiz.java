/*
 * Image captcha calls split across two hosts. The login-captcha calls use the login-host
 * NetService; fetching uses the caller's CaptchaRequest as is, and checking passes three strings
 * directly. The IAM-captcha calls use the IAM-host NetService; fetching passes the ssoid as is,
 * and verifying wraps the ssoid and text in a VerifyIamImgCaptchaRequest.
 */
package com.meituan.ssologin.biz.impl;

import com.meituan.ssologin.biz.api.BaseBiz;
import com.meituan.ssologin.biz.api.IImgCaptchaBiz;
import com.meituan.ssologin.entity.request.CaptchaRequest;
import com.meituan.ssologin.entity.request.VerifyIamImgCaptchaRequest;
import com.meituan.ssologin.entity.response.CheckCaptchaResponse;
import com.meituan.ssologin.entity.response.IamBaseResponse;
import com.meituan.ssologin.entity.response.IamImgCaptchaResponse;
import com.meituan.ssologin.entity.response.LoginImgCaptchaResponse;

import io.reactivex.Observable;

public class ImgCaptchaBiz extends BaseBiz implements IImgCaptchaBiz{

    @Override
    public Observable<LoginImgCaptchaResponse> getLoginImgCaptcha(CaptchaRequest request) {
        return getMLoginNetService().getLoginImgCaptcha(request);
    }

    @Override
    public Observable<CheckCaptchaResponse> verifyLoginImgCaptcha(String captcha,
                                                                  String imgToken,
                                                                  String requestCode) {
        // The interface's verify name maps to the service's checkCaptcha, and the arguments keep
        // the order captcha, imgToken, requestCode.
        return getMLoginNetService()
                .checkCaptcha(captcha,imgToken,requestCode);
    }

    @Override
    public Observable<IamImgCaptchaResponse> getIamImgCaptcha(String ssoid) {
        // Goes to the IAM host, unlike the login-captcha fetch above, so the two captcha kinds may
        // come from different base URLs.
        return getMIamNetService().getIamImgCaptcha(ssoid);
    }

    @Override
    public Observable<IamBaseResponse> verifyIamImgCaptcha(String ssoid, String captcha) {
        // The constructor order is ssoid, then captcha, matching the parameters.
        VerifyIamImgCaptchaRequest requestDTO=new VerifyIamImgCaptchaRequest(ssoid,captcha);
        return getMIamNetService().verifyIamImgCaptcha(requestDTO);
    }
}
