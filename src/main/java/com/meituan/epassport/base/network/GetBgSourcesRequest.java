/*
 * Fetches the current account's bgSources asynchronously: the request runs on the io scheduler,
 * and results reach the callback on the Android main thread, as the list or as the error.
 */
package com.meituan.epassport.base.network;

import android.support.annotation.NonNull;

import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.rx.AbstractSubscriber;
import com.meituan.epassport.base.rx.SelfSafeSubscriber;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GetBgSourcesRequest {
    public static void requestBgSourcesAsync(@NonNull final IGetBgSourcesCallback callback) {
        // The token is read when this method runs, not later when the request is sent.
        EpassportBaseApiService.getInstance()
                .getBgSources(EPassportSdkManager.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SelfSafeSubscriber(new AbstractSubscriber<EPassportApiResponse<TokenBaseModel>>() {
                    @Override
                    public void onNext(EPassportApiResponse<TokenBaseModel> response) {
                        // A response with null data or a null bizAcct throws NullPointerException
                        // here instead of reaching the success callback.
                        callback.onGetBgSourcesSuccess(response.getData().getBizAcct().getBgSources());
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onGetBgSourcesFailed(e);
                    }
                }));
    }
}
