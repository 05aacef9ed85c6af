/*
 * Base for the presenters: it collects request Disposables so they can be cancelled together.
 */
package com.meituan.ssologin.presenter;

import io.reactivex.disposables.CompositeDisposable;

public class BasePresenter {

    protected CompositeDisposable mDisposables;

    public BasePresenter() {
        mDisposables = new CompositeDisposable();
    }

    public void unSubscriber() {
        if (mDisposables != null) {
            // clear disposes every collected request while keeping the container open for new
            // ones.
            mDisposables.clear();
        }
    }

}
