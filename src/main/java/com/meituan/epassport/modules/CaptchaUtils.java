/*
 * Turns a failed account login into a captcha-confirmed retry. Each overload hides the view's
 * progress and hands the error to BizErrorHelper.captchaErrorResume, along with a function that
 * receives the two captcha tokens, writes them into the caller's options map and re-sends the
 * account login on the io scheduler. The map is changed in place, so the caller's later requests
 * carry the captcha keys until it clears the map.
 */
package com.meituan.epassport.modules;

import com.meituan.epassport.base.BaseView;
import com.meituan.epassport.libcore.network.ApiHelper;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.RxTransformer;
import com.meituan.epassport.network.errorhanding.BizErrorHelper;
import com.meituan.epassport.network.errorhanding.ErrorEnvelope;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.network.model.BizApiResponse;

import java.util.Map;

import rx.Observable;
import rx.schedulers.Schedulers;

public class CaptchaUtils {
    public static Observable<BizApiResponse<User>> CaptchaAccountLoginConfirm(BaseView view, Throwable throwable, Map<String, String> options) {
        view.showProgress(false);
        return BizErrorHelper.captchaErrorResume(view, throwable, 1, (uToken, vToken) -> {
            options.put("captcha_v_token", vToken);
            options.put("captcha_code", uToken);
            return ApiHelper.getInstance().loginWithAccount(options).compose(RxTransformer.handleResumeResult()).subscribeOn(Schedulers.io());
        });
    }

    /**
     * Performs the same retry as the three-argument form. When an envelope is given, it also
     * copies the server error's code and message into it and marks it consumed before the retry is
     * issued.
     */
    public static Observable<BizApiResponse<User>> CaptchaAccountLoginConfirm(BaseView view, Throwable throwable, Map<String, String> options, ErrorEnvelope envelope) {
        view.showProgress(false);
        return BizErrorHelper.captchaErrorResume(view, throwable, 1, (uToken, vToken) -> {
            options.put("captcha_v_token", vToken);
            options.put("captcha_code", uToken);
            ServerException exception = (ServerException) throwable;
            if (envelope != null) {
                envelope.setErrorCode(exception.code);
                envelope.setErrorMessage(exception.message);
                envelope.setComsumed(true);
            }
            return ApiHelper.getInstance().loginWithAccount(options).compose(RxTransformer.handleResumeResult()).subscribeOn(Schedulers.io());
        });
    }
}
