// Stand-in for the Meituan retrofit fork (com.sankuai.meituan.retrofit2)'s RxJavaCallAdapterFactory: service methods returning
// rx.Observable<T> (the body; a non-2xx status fails with an IOException) or Observable<Response<T>>.
package com.sankuai.meituan.retrofit2.adapter.rxjava;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.CallAdapter;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.Retrofit;
import java.io.IOException;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import rx.Observable;

public final class RxJavaCallAdapterFactory extends CallAdapter.Factory {
    private final rx.Scheduler scheduler;

    private RxJavaCallAdapterFactory(rx.Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    public static RxJavaCallAdapterFactory create() {
        return new RxJavaCallAdapterFactory(null);
    }

    /** Every call subscribes on the given scheduler. */
    public static RxJavaCallAdapterFactory createWithScheduler(rx.Scheduler scheduler) {
        if (scheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        return new RxJavaCallAdapterFactory(scheduler);
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        if (getRawType(returnType) != Observable.class) {
            return null;
        }
        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalStateException("Observable return type must be parameterized as Observable<Foo>");
        }
        Type observableType = getParameterUpperBound(0, (ParameterizedType) returnType);
        if (getRawType(observableType) == Response.class) {
            if (!(observableType instanceof ParameterizedType)) {
                throw new IllegalStateException("Response must be parameterized as Response<Foo>");
            }
            return new Adapter<>(getParameterUpperBound(0, (ParameterizedType) observableType), true, scheduler);
        }
        return new Adapter<>(observableType, false, scheduler);
    }

    private static final class Adapter<R> implements CallAdapter<R, Observable<?>> {
        private final Type responseType;
        private final boolean wholeResponse;
        private final rx.Scheduler scheduler;

        Adapter(Type responseType, boolean wholeResponse, rx.Scheduler scheduler) {
            this.responseType = responseType;
            this.wholeResponse = wholeResponse;
            this.scheduler = scheduler;
        }

        @Override
        public Type responseType() {
            return responseType;
        }

        @Override
        public Observable<?> adapt(final Call<R> call) {
            // Each subscription runs its own copy of the call, on the subscribing thread.
            Observable<?> observable = Observable.defer(() -> {
                final Call<R> copy = call.clone();
                return Observable.fromCallable(() -> {
                    Response<R> response = copy.execute();
                    if (wholeResponse) {
                        return response;
                    }
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + response.message());
                    }
                    return response.body();
                }).doOnUnsubscribe(copy::cancel);
            });
            return scheduler == null ? observable : observable.subscribeOn(scheduler);
        }
    }
}
