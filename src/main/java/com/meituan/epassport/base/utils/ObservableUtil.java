/*
 * Rx helpers that attach fingerprint and UUID parameters before a wrapped request runs, let
 * through one item per ticker interval, wrap a synchronous call as an Observable, tie a clear
 * button to an EditText, and run a countdown. appendParams, asyncAppendParams, onceInInterval and
 * async return cold chains for the caller to subscribe. handleClearBtn, handleClearBtnClick and
 * rxCountDown subscribe at once and return no Subscription to the caller.
 */
package com.meituan.epassport.base.utils;

import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.jakewharton.rxbinding.view.RxView;
import com.meituan.epassport.base.BaseSchedulerProvider;
import com.meituan.epassport.base.ParamsManager;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.functions.Func2;

public class ObservableUtil {

    /**
     * Reads fp and the UUID from ParamsManager only at subscription, each as a single item. A
     * failure while reading is delivered as onError.
     */
    public static <R> Observable<R> appendParams(
            final Func2<String, String, Observable<R>> func) {
        Observable<String> from = Observable.create(
                subscriber -> {
                    if (subscriber.isUnsubscribed()) {
                        return;
                    }
                    try {
                        String fp = ParamsManager.INSTANCE.getRequiredParams().getFp();
                        // A null value is replaced so the source still emits its one item;
                        // otherwise combineLatest would never fire.
                        if (fp == null) {
                            fp = "";
                        }
                        subscriber.onNext(fp);
                        subscriber.onCompleted();
                    } catch (Throwable e) {
                        subscriber.onError(e);
                    }
                });

        Observable<String> uuid = Observable.create(
                subscriber -> {
                    if (subscriber.isUnsubscribed()) {
                        return;
                    }
                    try {
                        String fp = ParamsManager.INSTANCE.getRequiredParams().getUUID();
                        if (fp == null) {
                            fp = "";
                        }
                        subscriber.onNext(fp);
                        subscriber.onCompleted();
                    } catch (Throwable e) {
                        subscriber.onError(e);
                    }
                });
        // Each source emits once, so combineLatest calls func once. flatMap then subscribes to the
        // Observable that func returns, so callers receive R items directly.
        return Observable.combineLatest(from, uuid, func).flatMap(new Func1<Observable<R>, Observable<R>>() {
            @Override
            public Observable<R> call(Observable<R> observable) {
                return observable;
            }
        });
    }

    public static <T> Observable<T> asyncAppendParams(final Observable<T> observable) {
        // Stores the fresh UUID (second argument) and fp in the params updater before returning
        // observable. The wrapped request is therefore subscribed only after both values are set.
        return appendParams((s, s1) -> {
            ParamsManager.INSTANCE.getParamsUpdater().setUuid(s1);
            ParamsManager.INSTANCE.getParamsUpdater().setFp(s);
            return observable;
        });
    }

    /**
     * 在 ticker 的每个区间内只放行一次数据 observable 的数据。
     *
     * @param observable 数据observable
     * @param ticker     时间ticker
     * @param <T>        数据类型
     * @param <R>        ticker类型
     * @return 被处理后的数据
     */
    public static <T, R> Observable<T> onceInInterval(Observable<T> observable, Observable<R> ticker) {
        // Counts ticker emissions (0 before any tick, then 1, 2, …) and pairs each data item with
        // the current count. distinctUntilChanged on the count lets through only the first item
        // seen per count. For example, items a and b, then a tick, then c and d yield a and c.
        // startWith(0) gives withLatestFrom a value at once, so items before the first tick are
        // not dropped.
        return observable.withLatestFrom(
                ticker.map(new Func1<R, Integer>() {
                    @Override
                    public Integer call(R r) {
                        return 1;
                    }
                }).scan(new Func2<Integer, Integer, Integer>() {
                    @Override
                    public Integer call(Integer i, Integer i2) {
                        return i + 1;
                    }
                }).startWith(0),
                new Func2<T, Integer, Pair<T, Integer>>() {
                    @Override
                    public Pair<T, Integer> call(T req, Integer i) {
                        return new Pair<>(req, i);
                    }
                }
        )
                .distinctUntilChanged(
                        new Func1<Pair<T, Integer>, Object>() {
                            @Override
                            public Object call(Pair<T, Integer> pair) {
                                return pair.second;
                            }
                        }
                )
                .map(new Func1<Pair<T, Integer>, T>() {
                    @Override
                    public T call(Pair<T, Integer> pair) {
                        return pair.first;
                    }
                });
    }

    /**
     * Runs func only when subscribed, on the subscriber's scheduler. It emits func's result once
     * and then completes, or forwards any exception as onError.
     */
    public static <T> Observable<T> async(final Func0<T> func) {
        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> subscriber) {
                if (subscriber.isUnsubscribed()) {
                    return;
                }
                try {
                    subscriber.onNext(func.call());
                    subscriber.onCompleted();
                } catch (Throwable e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    public static void handleClearBtn(final View clearBtn, Observable<CharSequence> WatchableEt, Observable<Boolean> enabled) {
        // The clear button shows only while the text is non-empty and enabled is true. Nothing
        // changes until both sources have emitted at least once.
        Observable.combineLatest(WatchableEt.map(new Func1<CharSequence, Boolean>() {
                    @Override
                    public Boolean call(CharSequence charSequence) {
                        return !TextUtils.isEmpty(charSequence);
                    }
                }), enabled, new Func2<Boolean, Boolean, Integer>() {
                    @Override
                    public Integer call(Boolean textNotEmpty, Boolean editTextEnable) {
                        return (textNotEmpty && editTextEnable) ? View.VISIBLE : View.GONE;
                    }
                }
        ).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer visibility) {
                clearBtn.setVisibility(visibility);
            }
        });
    }

    public static void handleClearBtnClick(View view, final EditText editText) {
        // Each click on view empties editText.
        RxView.clicks(view).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                editText.setText("");
            }
        });
    }


    /**
     * onStart runs synchronously before the timer starts. onBeating receives the remaining seconds
     * on the UI scheduler.
     */
    public interface CountDownListener {

        void onStart();

        void onBeating(Integer delta);

    }

    public static void rxCountDown(BaseSchedulerProvider schedulerProvider, @NonNull CountDownListener countDownListener) {
        countDownListener.onStart();
        // The first tick comes after 2 s, then one every second. Tick n maps to 60 − n, so the
        // values run 60, 59, … 0. takeUntil emits 0 and then completes, giving 61 beats. Ticks the
        // UI cannot keep up with are dropped.
        Observable.interval(2, 1, TimeUnit.SECONDS)
                .map(new Func1<Long, Integer>() {
                    @Override
                    public Integer call(Long aLong) {
                        return 60 - aLong.intValue();
                    }
                })
                .takeUntil(new Func1<Integer, Boolean>() {
                    @Override
                    public Boolean call(Integer integer) {
                        return integer == 0;
                    }
                })
                .onBackpressureDrop()
                .observeOn(schedulerProvider.ui())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        countDownListener.onBeating(integer);
                    }
                });

    }
}
