/*
 * Guards the refresh with a static flag: asyncRequest sets it under the class lock and posts the
 * stored refresh token, and the subscriber clears it on success or error so the next call can
 * refresh again.
 */
package com.meituan.epassport.base.network;

import com.meituan.epassport.base.datastore.EPassportPersistUtil;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.RefreshToken;
import com.meituan.epassport.base.rx.AbstractSubscriber;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.base.rx.SelfSafeSubscriber;
import com.meituan.epassport.base.rx.TokenMapper;

import java.util.HashMap;
import java.util.Map;

import rx.schedulers.Schedulers;

/**
 * Refreshes the access token in the background with the stored refresh token, and stores the
 * new one. One refresh runs at a time.
 */
public class TokenFetcher {

    /**
     * Volatile because the subscriber clears it outside the class lock.
     */
    private static volatile boolean running;

    /**
     * Synchronized so two callers cannot both see running as false and start two refreshes; a call
     * made while one is running returns at once.
     */
    public static synchronized void asyncRequest() {
        if (running) {
            return;
        }
        running = true;
        Map<String, String> params = new HashMap<>();
        params.put("refreshToken", EPassportPersistUtil.getRefreshToken());
        // There is no observeOn, so the subscriber runs on the thread that emits, not the main
        // thread; the response passes through TokenMapper before anything is stored.
        EpassportBaseApiService.getInstance().refreshToken(params)
                .compose(RxTransformer.handleResumeResult())
                .map(TokenMapper.map())
                .subscribeOn(Schedulers.io())
                .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<RefreshToken>>() {
                    @Override
                    public void onNext(EPassportApiResponse<RefreshToken> response) {
                        running = false;
                        // A missing payload or token stores nothing, but the flag has already been
                        // cleared.
                        if (response.getData() != null && response.getData().getToken() != null) {
                            EPassportPersistUtil.setToken(response.getData().getToken());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        running = false;
                        super.onError(e);
                    }
                }));
    }
}
