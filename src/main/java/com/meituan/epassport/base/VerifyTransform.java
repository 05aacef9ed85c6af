/*
 * Turns a failed passport API call into a Yoda verification step. onErrorYodaVerification returns
 * an error Observable with the original throwable on every path. Only when the activity is still
 * alive and the error is a ServerException with both a verify type and a request code does it also
 * call post, which queues the Yoda confirm flow on the main thread. On success, the listener
 * writes the new codes, the second-verify flag and any ticket into the caller's map and passes
 * that same map to the callback, so the caller can retry with it.
 */
package com.meituan.epassport.base;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meituan.android.yoda.YodaConfirm;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.epassport.base.constants.ParamsConstant;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.utils.LifecycleUtils;
import com.meituan.epassport.base.utils.ToastUtil;

import java.util.Map;

import rx.Observable;
import rx.functions.Action1;

public class VerifyTransform {

    //主线程非阻塞的handler
    private static Handler handler;

    public static <T> rx.Observable<EPassportApiResponse<T>> onErrorYodaVerification(final FragmentActivity activity, final Throwable e,
                                                                                     final Map<String, String> map,
                                                                                     final Action1<Map<String, String>> callback) {
        if (LifecycleUtils.isActivityFinish(activity)) {
            return Observable.error(e);
        }
        if (!(e instanceof ServerException)) {
            return Observable.error(e);
        }
        final ServerException serverException = (ServerException) e;
        final String requestCode = serverException.getRequestCode();
        if (TextUtils.isEmpty(serverException.getVerifyType()) || TextUtils.isEmpty(requestCode)) {
            return Observable.error(e);
        }
        post(activity, serverException, requestCode, map, callback);
        // The verification runs later on the main thread, but the stream still ends with this
        // error now, so any retry is left to the callback.
        return Observable.error(serverException);
    }

    private static void post(final FragmentActivity activity, final ServerException serverException, final String requestCode,
                             final Map<String, String> map, final Action1<Map<String, String>> callback) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(() -> {
            try {
                YodaConfirm yodaConfirm = YodaConfirm.getInstance(activity, new YodaResponseListener() {
                    @Override
                    public void onYodaResponse(String s, String s1) {
                        ToastUtil.cancelToastIfExist();
                        // The caller's map is changed in place and then handed to the callback, so
                        // keys set here replace earlier values under the same keys.
                        map.put(ParamsConstant.REQUEST_CODE_NEW, s);
                        map.put(ParamsConstant.RESPONSE_CODE_NEW, s1);
                        map.put(ParamsConstant.SECOND_VERIFY, String.valueOf(serverException.isSecondVerify()));
                        String ticket = serverException.getTicket();
                        if (!TextUtils.isEmpty(ticket)) {
                            map.put(ParamsConstant.YODA_TICKET, ticket);
                        }
                        if (null != callback) {
                            callback.call(map);
                        }
                    }

                    @Override
                    public void onCancel(String s) {
                        ToastUtil.cancelToastIfExist();
                    }

                    @Override
                    public void onError(String s, com.meituan.android.yoda.retrofit.Error error) {
                        ToastUtil.cancelToastIfExist();
                        serverException.setMessage(error.message);
                        Observable.error(serverException);
                    }
                });
                yodaConfirm.startConfirm(requestCode);
            } catch (Exception ex) {
                Observable.error(ex);
            }
        });
    }

}
