/*
 * Sends password resets, either with a general parameter map or through the mobile endpoint, and
 * reports the outcome to the view. Both methods share one pipeline. The request runs on io and
 * results return on ui. Progress is shown on subscribe and hidden on either outcome. Every
 * subscription goes into one composite, which onDestroy unsubscribes.
 */
package com.meituan.epassport.modules.password.presenter;

import com.meituan.epassport.base.SchedulerProvider;
import com.meituan.epassport.libcore.network.ApiHelper;
import com.meituan.epassport.modules.password.contract.ResetPasswordConstract;
import com.meituan.epassport.modules.password.model.PhoneResult;
import com.meituan.epassport.network.RxTransformer;
import com.meituan.epassport.network.model.BizApiResponse;

import java.util.Map;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class ResetPasswordPresenter implements ResetPasswordConstract.Presenter {


    /**
     * Shared by both reset calls, so one onDestroy cancels whichever requests are still running.
     */
    private CompositeSubscription mCompositeSubscription;
    private SchedulerProvider mSchedulerProvider;
    private ResetPasswordConstract.View mView;

    public ResetPasswordPresenter(ResetPasswordConstract.View view) {
        this.mCompositeSubscription = new CompositeSubscription();
        this.mSchedulerProvider = SchedulerProvider.getInstance();
        this.mView = view;
    }


    @Override
    public void resetPassword(Map<String, String> map) {
        // Calls the reset endpoint; resetPasswordByMobile differs only in calling
        // findPasswordByMobile.
        Observable<BizApiResponse<PhoneResult>> observable = ApiHelper.getInstance().resetPassword(map);
        mCompositeSubscription.add(observable.compose(RxTransformer.<PhoneResult>handleResumeResult())
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        mView.showProgress(true);
                    }
                })
                .subscribe(new Action1<BizApiResponse<PhoneResult>>() {
                    @Override
                    public void call(BizApiResponse<PhoneResult> response) {
                        mView.showProgress(false);
                        if (response != null && response.getData() != null) {
                            // Only a result of 1 counts as success. Any other value, or a missing
                            // body, hides the progress without calling resetSuccess or resetFail.
                            if(response.getData().result==1){
                                mView.resetSuccess();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mView.showProgress(false);
                        // Any error from the request pipeline reaches the view as the same
                        // throwable.
                        mView.resetFail(throwable);
                    }
                }));
    }

    @Override
    public void resetPasswordByMobile(Map<String, String> params) {
        // Passes the params map unchanged and applies the same success rule as resetPassword.
        Observable<BizApiResponse<PhoneResult>> observable = ApiHelper.getInstance().findPasswordByMobile(params);
        mCompositeSubscription.add(observable.compose(RxTransformer.<PhoneResult>handleResumeResult())
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        mView.showProgress(true);
                    }
                })
                .subscribe(new Action1<BizApiResponse<PhoneResult>>() {
                    @Override
                    public void call(BizApiResponse<PhoneResult> response) {
                        mView.showProgress(false);
                        if (response != null && response.getData() != null) {
                            if(response.getData().result==1){
                                mView.resetSuccess();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mView.showProgress(false);
                        mView.resetFail(throwable);
                    }
                }));
    }

    @Override
    public void onDestroy() {
        // unsubscribe(), unlike clear(), leaves the composite closed, so a request started after
        // onDestroy is cancelled as soon as it is added.
        if(mCompositeSubscription!=null){
            mCompositeSubscription.unsubscribe();
        }
    }
}
