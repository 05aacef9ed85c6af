/*
 * Runs one phone-and-code sign-in per execute call and reports the outcome to the owner. execute
 * stores the info and lets the subclass prepare it, then subscribes to generateRequest on an IO
 * thread and delivers the result on the main thread. A weak-password check can stop the result
 * before the owner's success callback. Errors pass through BizExceptionHandler to onPostFailure.
 * Every request joins one CompositeSubscription, so unSubscribe and onDestroy can cancel it;
 * onDestroy also drops the owner, and the result callbacks check isAlive first.
 */
package com.meituan.epassport.core.presenter;

import android.support.annotation.NonNull;

import com.meituan.epassport.core.basis.ControllerPresenter;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.extra.Utils;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.modules.login.model.User;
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
 * Signs in with a phone and a code: a subclass turns the form into the parameters and names the
 * request; the owner gets the server's answer or the failure.
 */
public abstract class AbsMobilePresenter implements ControllerPresenter {

    protected ViewControllerOwner<BizApiResponse<User>> owner;
    protected MobileLoginInfo loginInfo;
    /**
     * Filled by the subclass and never cleared here, so a key set on an earlier call stays until
     * it is overwritten.
     */
    protected final Map<String, String> mobileMap = new HashMap<>();
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public AbsMobilePresenter(ViewControllerOwner<BizApiResponse<User>> owner) {
        this.owner = owner;
    }

    protected abstract void initLoginInfo(@NonNull MobileLoginInfo loginInfo);

    protected abstract Observable<BizApiResponse<User>> generateRequest();

    /** Whether a weak-password answer stops the sign-in here. */
    protected boolean isNeedWeakPassWord() {
        // Returning true turns the weak-password check on; a subclass returns false so every
        // response goes straight to the owner.
        return true;
    }

    public void execute(MobileLoginInfo info) {
        // A null info, or an owner that is no longer alive, starts no request and shows no
        // loading.
        if (!isAlive() || info == null) {
            return;
        }
        loginInfo = info;
        // Runs before generateRequest so whatever the subclass derives from the info is in place
        // when it builds the request.
        initLoginInfo(info);
        owner.showLoading();
        subscriptions.add(generateRequest()
                .compose(RxTransformer.<User>handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(response -> {
                    // With the check on, mobileFilterWeakPassword decides whether the response
                    // passes. It also gets a callback that can hand the same response to
                    // onPostSuccess later.
                    if (!isNeedWeakPassWord() || RxTransformer.mobileFilterWeakPassword(owner, response,
                            user -> owner.onPostSuccess(response))) {
                        return true;
                    }
                    // When the filter holds the response back, the success handler below never
                    // runs, so loading must be dismissed here.
                    owner.dismissLoading();
                    return false;
                })
                .subscribe(response -> {
                    // A response that arrives after onDestroy or a lost owner is dropped without
                    // touching the view.
                    if (!isAlive()) {
                        return;
                    }
                    owner.dismissLoading();
                    owner.onPostSuccess(response);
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
        // clear cancels the running requests but keeps the composite usable, so a later execute
        // can add a new one.
        subscriptions.clear();
    }

    @Override
    public void onDestroy() {
        subscriptions.clear();
        owner = null;
    }
}
