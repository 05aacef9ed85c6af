/*
 * Adapts RxJava's Observer to three network callbacks: subscription goes to onStart, each emitted
 * value to onResult, and errors to onFailure as a message string. Exceptions thrown inside
 * onResult are caught and printed, so they never reach onError. onComplete does nothing.
 */
package com.meituan.ssologin.retrofit;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class KNetObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
        onStart(d);
    }

    @Override
    public void onNext(T t) {
        try {
            onResult(t);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        // A ResponseException supplies its own custom message, while every other Throwable gets a
        // fixed retry prompt.
        if (e instanceof NetExceptionHandler.ResponseException) {
            onFailure(((NetExceptionHandler.ResponseException) e).getCustomMessage());
        } else {
            onFailure("可能遇到了未知的错误，请重试");
        }
    }

    @Override
    public void onComplete() {

    }

    /**
     * 网络请求开始
     *
     * @param d Disposable
     */
    public abstract void onStart(Disposable d);

    /**
     * 网络请求异常
     *
     * @param message 异常信息
     */
    public abstract void onFailure(String message);

    /**
     * 网络请求成功
     *
     * @param o 网络请求的结果
     */
    public abstract void onResult(T o);

}
