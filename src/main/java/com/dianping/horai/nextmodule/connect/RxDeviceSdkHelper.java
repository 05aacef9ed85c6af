/*
 * Wraps the callback-based DeviceSdkHelper bind calls as RxJava 1 Observables that emit true on
 * success. bindPoi and startPingAlive run a non-forced bind, while forceBindPoi clears the stored
 * binding before forcing one. All three subscribe on SingleBackService's single thread and time
 * out. BindCallback turns the SDK reply into onNext or onError and then drops its subscriber, so
 * only the first reply counts. startPingAlive turns every error, including its 15-second timeout,
 * into true and delivers on the Android main thread.
 */
package com.dianping.horai.nextmodule.connect;

import com.dianping.horai.base.manager.SingleBackService;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.nextmodule.connect.exception.DeviceSDKException;
import com.sankuai.ng.common.network.exception.ApiException;
import com.sankuai.ng.component.devicesdk.android.DeviceSdkHelper;
import com.sankuai.ng.component.devicesdk.callback.PoiBindCallback;
import com.sankuai.ng.component.devicesdk.callback.PoiUnBindCallback;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public final class RxDeviceSdkHelper {

    private RxDeviceSdkHelper() {
    }

    /**
     * 非强制绑定门店
     */
    public static Observable<Boolean> bindPoi(final int poiId) {
        // A poiId of 0 returns false at once, without calling the SDK, switching threads or
        // applying the timeout.
        if (poiId == 0) return Observable.just(false);
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                subscriber.onStart();
                // Only the callback finishes the stream. If the SDK never replies, the 10-second
                // timeout emits a TimeoutException instead.
                DeviceSdkHelper.bindPoi(poiId, new BindCallback(subscriber, false));
            }
        })
                .subscribeOn(SingleBackService.singleThread())
                .timeout(10, TimeUnit.SECONDS);
    }

    /**
     * 强制绑定门店
     */
    public static Observable<Boolean> forceBindPoi(final int poiId) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                subscriber.onStart();
                // Removes the stored binding first, then forces. Passing force=true makes a
                // force-bind reply fail with code 2 rather than code 1.
                DeviceSdkHelper.removeBindPoiId();
                DeviceSdkHelper.forceBindPoi(poiId, new BindCallback(subscriber, true));
            }
        })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // doOnError sits upstream of timeout, so it logs only the message of
                        // errors raised by BindCallback, not a TimeoutException.
                        CommonUtilsKt.sendNovaCodeLog(RxDeviceSdkHelper.class, "forceBindPoi", e.getMessage());
                    }
                })
                .subscribeOn(SingleBackService.singleThread())
                .timeout(10, TimeUnit.SECONDS);
    }

    /**
     * 注意：即使 失败 也不会被外部接受 设计
     */
    public static Observable<Boolean> startPingAlive(final int poiId) {
        // The timeout is applied before onErrorResumeNext, so a 15-second silence also ends as a
        // single true rather than an error.
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                subscriber.onStart();
                //注意这里使用的是bindpoi
                DeviceSdkHelper.bindPoi(poiId, new BindCallback(subscriber, false));
            }
        }).timeout(15, TimeUnit.SECONDS)
                .onErrorResumeNext(Observable.just(true)) //即使失败，也不阻塞后续流程
                .subscribeOn(SingleBackService.singleThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Adapts one SDK bind reply to a subscriber. The force flag decides which error code a
     * force-bind reply produces.
     */
    private static class BindCallback implements PoiBindCallback {

        private Subscriber<? super Boolean> subscriber;
        private boolean force;

        BindCallback(Subscriber<? super Boolean> subscriber, boolean force) {
            this.subscriber = subscriber;
            this.force = force;
        }

        @Override
        public void onSuccess() {
            // The null check, together with clearing the field below, makes every callback
            // single-shot. The unsubscribed check drops replies that arrive after a timeout or
            // unsubscription.
            if (subscriber != null && !subscriber.isUnsubscribed()) {
                subscriber.onNext(true);
                subscriber.onCompleted();
                subscriber = null;
            }
        }

        /**
         * Called when the SDK answers with a force-bind request. A non-forced bind fails with code
         * 1 and carries the SDK message, while a forced bind fails with code 2 and no message.
         */
        @Override
        public void onForceBindPoi(String message) {
            if (subscriber != null && !subscriber.isUnsubscribed()) {
                if (force) {
                    subscriber.onError(new DeviceSDKException(2));
                } else {
                    subscriber.onError(new DeviceSDKException(1, message));
                }
                subscriber.onCompleted();
                subscriber = null;
            }
        }

        @Override
        public void onFailure(ApiException e) {
            if (subscriber != null && !subscriber.isUnsubscribed()) {
                // The ApiException is not passed on. Every SDK failure becomes DeviceSDKException
                // code 2, the same code a forced bind gets on a force-bind reply.
                subscriber.onError(new DeviceSDKException(2));
                subscriber.onCompleted();
                subscriber = null;
            }
        }
    }

    /**
     * Works like BindCallback for unbinding, except that failures pass the SDK's ApiException
     * through unchanged.
     */
    private static class UnBindCallback implements PoiUnBindCallback {

        private Subscriber<? super Boolean> subscriber;

        UnBindCallback(Subscriber<? super Boolean> subscriber) {
            this.subscriber = subscriber;
        }

        @Override
        public void onUnBindSuccess() {
            if (subscriber != null && !subscriber.isUnsubscribed()) {
                subscriber.onNext(true);
                subscriber.onCompleted();
                subscriber = null;
            }
        }

        @Override
        public void onFailure(ApiException exception) {
            if (subscriber != null && !subscriber.isUnsubscribed()) {
                subscriber.onError(exception);
                subscriber.onCompleted();
                subscriber = null;
            }
        }
    }
}
