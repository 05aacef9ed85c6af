/*
 * Puts the tenant, account and launch mode into the map it was given, then sends that whole map
 * with the request for an SMS code. The request is subscribed on the IO scheduler and observed on
 * the UI scheduler. The view's progress is shown on subscribe and hidden on either outcome.
 * `onDestroy` drops a request still pending.
 */
package com.meituan.epassport.modules.password.presenter;

import com.meituan.epassport.base.BaseSchedulerProvider;
import com.meituan.epassport.base.SchedulerProvider;
import com.meituan.epassport.libcore.network.ApiHelper;
import com.meituan.epassport.modules.password.FindPasswordConst;
import com.meituan.epassport.modules.password.contract.VerifyTenantAndAccountContract;
import com.meituan.epassport.modules.password.model.PhoneResult;
import com.meituan.epassport.network.RxTransformer;

import java.util.Map;

import rx.subscriptions.CompositeSubscription;

/**
 * First step of finding a password: the tenant and account are put into the flow's shared map and
 * an SMS code is sent to the phone bound to that account.
 */
public class VerifyTenantAndAccountPresenter implements VerifyTenantAndAccountContract.Presenter {

    private final VerifyTenantAndAccountContract.View mView;
    private final int mMode;
    /**
     * Kept by reference, so the puts below change the caller's map, and any keys it already held
     * are sent too.
     */
    private final Map<String, String> mMap;
    private final BaseSchedulerProvider mSchedulerProvider = SchedulerProvider.getInstance();
    private final CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    public VerifyTenantAndAccountPresenter(VerifyTenantAndAccountContract.View view, int mode, Map<String, String> map) {
        this.mView = view;
        this.mMode = mode;
        this.mMap = map;
    }

    @Override
    public void sendSmsByTenantAndAccount(String tenant, String account) {
        mMap.put("part_key", tenant);
        mMap.put("login", account);
        // The mode goes as its decimal string, e.g. 2 becomes "2".
        mMap.put(FindPasswordConst.LAUNCH_TYPE, String.valueOf(mMode));
        mCompositeSubscription.add(ApiHelper.getInstance().sendSmsForPasswordV2(mMap)
                .compose(RxTransformer.<PhoneResult>handleResumeResult())
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .doOnSubscribe(() -> mView.showProgress(true))
                .subscribe(
                        response -> {
                            mView.showProgress(false);
                            mView.onVerifySuccess();
                        },
                        throwable -> {
                            mView.showProgress(false);
                            mView.onVerifyFail(throwable);
                        }));
    }

    @Override
    public void onDestroy() {
        // `clear` unsubscribes the held requests but, unlike `unsubscribe`, leaves the composite
        // open for later adds.
        mCompositeSubscription.clear();
    }
}
