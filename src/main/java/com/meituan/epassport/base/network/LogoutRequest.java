/*
 * Sends the stored access token to the logout endpoint on an IO thread and reports back through
 * the caller's callback.
 */
package com.meituan.epassport.base.network;

import android.support.annotation.NonNull;

import com.meituan.epassport.base.datastore.EPassportPersistUtil;
import com.meituan.epassport.base.login.model.LogoutResult;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.rx.AbstractSubscriber;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.base.rx.SelfSafeSubscriber;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Signs the current account out on the server; when the server agrees, the stored account is
 * cleared.
 */
public class LogoutRequest {

    public static void logout(@NonNull final ILogoutCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("accessToken", EPassportPersistUtil.getToken());
        // The request is subscribed on Schedulers.io and both callbacks are delivered on the
        // Android main thread, wrapped in SelfSafeSubscriber.
        EpassportBaseApiService.getInstance().logout(params)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<LogoutResult>>() {
                    @Override
                    public void onNext(EPassportApiResponse<LogoutResult> response) {
                        // Clearing runs before the callback, so the callback already sees the
                        // stored account gone.
                        EPassportPersistUtil.clearAccount();
                        callback.onLogoutSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only the message reaches the caller, and Throwable.getMessage may return
                        // null.
                        callback.onLogoutFailure(e.getMessage());
                    }
                }));
    }
}
