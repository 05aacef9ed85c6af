/*
 * Sends a verification code as one request per execute call and hands the result to the owner.
 * execute lets the subclass fill retrieveCodeMap from the info, then subscribes to fetchData with
 * that map on an IO thread. Results are observed on the main thread. Success passes only the
 * response's data to onPostSuccess; an error is turned into a business exception for
 * onPostFailure. Requests share one CompositeSubscription, which unSubscribe and onDestroy clear;
 * onDestroy also drops the owner.
 */
package com.meituan.epassport.core.presenter;

import com.meituan.epassport.core.basis.ControllerPresenter;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.extra.Utils;
import com.meituan.epassport.network.RxTransformer;
import com.meituan.epassport.network.errorhanding.BizExceptionHandler;
import com.meituan.epassport.network.model.BizApiResponse;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Sends a verification code (SMS or voice, by codeType): a subclass turns the request info (I)
 * into the parameters and names the request; the owner gets the result (T) or the failure.
 */
public abstract class AbsSendSMSPresenter<T, I> implements ControllerPresenter {

    protected ViewControllerOwner<T> owner;
    /**
     * Fixed for the life of the presenter, so each instance asks for one kind of code.
     */
    protected final int codeType;
    protected I info;
    /**
     * The same map object is passed to fetchData on every call, and nothing here empties it
     * between calls.
     */
    protected final Map<String, String> retrieveCodeMap = new HashMap<>();
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public AbsSendSMSPresenter(ViewControllerOwner<T> owner, int codeType) {
        this.owner = owner;
        this.codeType = codeType;
    }

    protected abstract void initInfo(I info);

    protected abstract Observable<BizApiResponse<T>> fetchData(Map<String, String> params);

    public void execute(I info) {
        // Unlike the mobile sign-in presenter, a null info is not rejected here; it reaches
        // initInfo as is.
        if (!isAlive()) {
            return;
        }
        // Must run before fetchData so the map already holds this request's parameters.
        initInfo(info);
        owner.showLoading();
        subscriptions.add(fetchData(retrieveCodeMap)
                .compose(RxTransformer.<T>handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (!isAlive()) {
                        return;
                    }
                    owner.dismissLoading();
                    // Only getData() reaches the owner, not the whole response, which is why the
                    // owner is typed on T.
                    owner.onPostSuccess(response.getData());
                }, throwable -> {
                    if (!isAlive()) {
                        return;
                    }
                    owner.dismissLoading();
                    owner.onPostFailure(BizExceptionHandler.handleException(throwable));
                }));
    }

    @Override
    public boolean isAlive() {
        return Utils.isAlive(owner);
    }

    @Override
    public void unSubscribe() {
        subscriptions.clear();
    }

    @Override
    public void onDestroy() {
        subscriptions.clear();
        owner = null;
    }
}
