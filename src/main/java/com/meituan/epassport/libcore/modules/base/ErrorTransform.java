/*
 * Turns a failed request's error into a user verification step: a picture captcha, a Yoda check or
 * an SMS code dialog. When a verification UI is started, the method returns an empty Observable,
 * so the stream completes without an error. The result then arrives later through the callback,
 * together with the request's params. In every other case, including a finishing activity, the
 * original error is passed on.
 */
package com.meituan.epassport.libcore.modules.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.meituan.epassport.EpassportException;
import com.meituan.epassport.base.constants.RiskCode;
import com.meituan.epassport.component.SMSVerificationFragment;
import com.meituan.epassport.core.error.DialogFragmentProvider;
import com.meituan.epassport.core.error.PicCaptchaProvider;
import com.meituan.epassport.core.error.YodaVerificationProvider;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.base.utils.EpassportPrint;
import com.meituan.epassport.base.utils.LifecycleUtils;

import java.util.Map;

import rx.Observable;
import rx.functions.Action1;

public class ErrorTransform {

    private static final String TAG = "ErrorTransform";

    /**
     * The captcha is checked before Yoda, so a server error that calls for both gets the picture
     * captcha.
     */
    public static <T> Observable<BizApiResponse<T>> onErrorYodaVerification(FragmentActivity activity, Throwable e, Map<String, String> params, Action1<Map<String, String>> callback) {
        if (LifecycleUtils.isActivityFinish(activity)) {
            return Observable.error(e);
        }
        if (e instanceof ServerException) {
            ServerException serverException = (ServerException) e;
            PicCaptchaProvider.CaptchaMessage.Builder pic_builder = PicCaptchaProvider.isNeeded(serverException);
            YodaVerificationProvider.YodaMessage.Builder yoda_builder = YodaVerificationProvider.isNeedYoda(serverException);
            if (pic_builder.isNeeded()) {
                return PicCaptchaProvider.onErrorPicCaptchaVerification(activity, serverException, params, callback);
            } else if (yoda_builder.isNeedYoda()) {
                // Writes the two codes into the caller's own params map, so the callback sees the
                // original request params plus the verification result.
                yoda_builder.fun2((request, response) -> {
                    params.put("request_code", request);
                    params.put("response_code", response);
                    if (callback != null)
                        callback.call(params);
                    return null;
                });
                YodaVerificationProvider.YodaMessage yodaMessage = yoda_builder.build();
                try {
                    YodaVerificationProvider.of(activity, yodaMessage);
                } catch (Exception e2) {
                    EpassportPrint.e(TAG, e2.getMessage());
                    return Observable.error(e2);
                }
                return Observable.empty();
            }
        }
        return Observable.error(e);
    }

    public static Observable<BizApiResponse<User>> onErrorSMSVerification(FragmentActivity activity, Throwable e, Map<String, String> params, Action1<Map<String, String>> callback) {
        if (LifecycleUtils.isActivityFinish(activity)) {
            return Observable.error(e);
        }
        if (e instanceof ServerException) {
            ServerException serverException = (ServerException) e;
            // Only this risk code opens the SMS dialog; any other server code falls through to the
            // original error.
            if (serverException.code == RiskCode.NEED_SMSCODE_VERIFY) {
                try {
                    callSMSVerificationDialog(activity, serverException, params, callback);
                } catch (EpassportException e2) {
                    return Observable.error(e2);
                }
                return Observable.empty();
            }
        }
        return Observable.error(e);
    }

    /**
     * Copies params into the dialog's arguments under different key names, for example "part_key"
     * becomes "partKey". A key missing from params is stored as null, and any EpassportException
     * from the provider reaches the caller.
     */
    public static void callSMSVerificationDialog(FragmentActivity activity, ServerException serverException, Map<String, String> params, Action1<Map<String, String>> callback) throws EpassportException {
        Bundle bundle = new Bundle();
        bundle.putString("login", params.get("login"));
        bundle.putString("password", params.get("password"));
        bundle.putString("maskmobile", serverException.getMaskMobile());
        bundle.putString("partKey", params.get("part_key"));
        bundle.putString("partType", params.get("part_type"));
        bundle.putString("mBgSource", params.get("dynamic_bg_source"));
        DialogFragmentProvider.of(activity.getSupportFragmentManager(), SMSVerificationFragment.class, callback::call, bundle);
    }
}
