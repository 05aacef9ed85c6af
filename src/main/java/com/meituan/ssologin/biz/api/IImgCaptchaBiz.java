/*
 * Contract for image captchas in two flows. Login captchas are fetched with a CaptchaRequest and
 * checked with the typed text, an image token and a request code. IAM captchas are fetched and
 * verified by ssoid alone.
 */
package com.meituan.ssologin.biz.api;

import com.meituan.ssologin.entity.request.CaptchaRequest;
import com.meituan.ssologin.entity.response.CheckCaptchaResponse;
import com.meituan.ssologin.entity.response.IamBaseResponse;
import com.meituan.ssologin.entity.response.IamImgCaptchaResponse;
import com.meituan.ssologin.entity.response.LoginImgCaptchaResponse;

import io.reactivex.Observable;

public interface IImgCaptchaBiz {

    Observable<LoginImgCaptchaResponse> getLoginImgCaptcha(CaptchaRequest request);

    Observable<CheckCaptchaResponse> verifyLoginImgCaptcha(String captcha, String imgToken,
                                                           String requestCode);

    Observable<IamImgCaptchaResponse> getIamImgCaptcha(String ssoid);

    /**
     * Only the ssoid and the typed text are sent; there is no token or request code here.
     */
    Observable<IamBaseResponse> verifyIamImgCaptcha(String ssoid, String captcha);
}
