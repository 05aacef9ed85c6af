/*
 * Sends the account id and a password to the server to be checked, and reports the outcome to the
 * view on the main thread. The request runs on the IO scheduler, a loading indicator is shown when
 * it starts and hidden before either callback. Each request's subscription is kept so onDestroy
 * can cancel any still pending.
 */
package com.meituan.epassport.manage.customer.phoneinactive.resetpassword;

import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class CustomerResetPasswordPresenter implements ICustomerResetPasswordPresenter {
    private final ICustomerResetPasswordView iView;
    private final CompositeSubscription compositeSubscription = new CompositeSubscription();

    public CustomerResetPasswordPresenter(final ICustomerResetPasswordView iView) {
        this.iView = iView;
    }

    @Override
    public void verifyPassword(final String accountId, final String oldPass) {
        // The server reads the keys "accountId" and "password"; the value under "password" is the
        // oldPass argument.
        final Map<String, String> params = new HashMap<>();
        params.put("accountId", accountId);
        params.put("password", oldPass);
        final Subscription subscription = ManagerApiService
                .getInstance()
                .verifyPassword(params)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(iView::showLoading)
                .subscribe(response -> {
                    iView.hideLoading();
                    iView.onVerifySuccess();
                }, throwable -> {
                    iView.hideLoading();
                    iView.onVerifyFailed(throwable);
                });
        // clear() in onDestroy unsubscribes every request added here, and the set can still take
        // new requests afterward.
        compositeSubscription.add(subscription);
    }


    @Override
    public void onHiddenChanged(final boolean hidden) {

    }

    @Override
    public void onDestroy() {
        compositeSubscription.clear();
    }

    @Override
    public void onPause() {

    }

}
