// Stand-in for the Sankuai NG retrofit fork's RxJavaCallAdapterFactory: service methods returning
// rx.Observable<T> (the body; a non-2xx status fails with HttpException) or Observable<Response<T>>.
package com.sankuai.ng.retrofit2.adapter.rxjava;

import com.sankuai.ng.retrofit2.Call;
import com.sankuai.ng.retrofit2.CallAdapter;
import com.sankuai.ng.retrofit2.Response;
import com.sankuai.ng.retrofit2.Retrofit;
import com.sankuai.ng.retrofit2.exception.HttpException;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import rx.Observable;

/**
 * Only Observable return types are adapted here, so Single, Completable and Observable<Result<T>>
 * get no adapter from this factory, unlike the Retrofit library's RxJava adapter, which supports
 * them.
 */
public final class RxJavaCallAdapterFactory extends CallAdapter.Factory {
    private RxJavaCallAdapterFactory() {
    }

    public static RxJavaCallAdapterFactory create() {
        return new RxJavaCallAdapterFactory();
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
            return new Adapter<>(getParameterUpperBound(0, (ParameterizedType) observableType), true);
        }
        return new Adapter<>(observableType, false);
    }

    private static final class Adapter<R> implements CallAdapter<R, Observable<?>> {
        private final Type responseType;
        private final boolean wholeResponse;

        Adapter(Type responseType, boolean wholeResponse) {
            this.responseType = responseType;
            this.wholeResponse = wholeResponse;
        }

        @Override
        public Type responseType() {
            return responseType;
        }

        @Override
        public Observable<?> adapt(final Call<R> call) {
            // Each subscription runs its own copy of the call, on the subscribing thread.
            return Observable.defer(() -> {
                final Call<R> copy = call.clone();
                return Observable.fromCallable(() -> {
                    Response<R> response = copy.execute();
                    if (wholeResponse) {
                        return response;
                    }
                    if (!response.isSuccessful()) {
                        throw new HttpException(response);
                    }
                    return response.body();
                }).doOnUnsubscribe(copy::cancel);
            });
        }
    }
}
