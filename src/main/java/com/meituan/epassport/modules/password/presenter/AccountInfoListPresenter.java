/*
 * Fetches the account list for the caller's parameters and passes it to the view, showing progress
 * while the request runs. The request runs on the io scheduler and reports on the ui scheduler.
 * Its subscription is held in a composite so onDestroy can cancel it.
 */
package com.meituan.epassport.modules.password.presenter;

import com.meituan.epassport.base.SchedulerProvider;
import com.meituan.epassport.libcore.network.ApiHelper;
import com.meituan.epassport.modules.password.contract.AccountInfoListContract;
import com.meituan.epassport.modules.password.model.AccInfo;
import com.meituan.epassport.network.RxTransformer;
import com.meituan.epassport.network.model.BizApiResponse;

import java.util.Map;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class AccountInfoListPresenter implements AccountInfoListContract.Presenter {

    private SchedulerProvider mSchedulerProvider;
    private CompositeSubscription mCompositeSubscription;
    private AccountInfoListContract.View mView;
    private int mMode;

    public AccountInfoListPresenter(AccountInfoListContract.View view, int mode) {
        this.mSchedulerProvider = SchedulerProvider.getInstance();
        this.mCompositeSubscription = new CompositeSubscription();
        this.mMode = mode;
        this.mView = view;
    }


    @Override
    public void getAccountInfo(Map<String, String> map) {
        // The map is passed to the API as-is; the presenter adds no keys of its own.
        Observable<BizApiResponse<AccInfo>> observable = ApiHelper.getInstance().getListByMobile(map);
        mCompositeSubscription.add(observable.compose(RxTransformer.<AccInfo>handleResumeResult())
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        mView.showProgress(true);
                    }
                })
                .subscribe(new Action1<BizApiResponse<AccInfo>>() {
                    @Override
                    public void call(BizApiResponse<AccInfo> response) {
                        mView.showProgress(false);
                        // A null response or null data hides the progress but calls neither view
                        // callback.
                        if (response != null && response.getData() != null) {
                            mView.onAccountInfo(response.getData());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mView.showProgress(false);
                        mView.onAccountInfoFail(throwable);
                    }
                }));
    }

    @Override
    public void onDestroy() {
        // clear() unsubscribes pending requests but leaves the composite usable, so getAccountInfo
        // still works after onDestroy.
        mCompositeSubscription.clear();
    }
}
