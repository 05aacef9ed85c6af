/*
 * Presenter for the reset-password step: it builds a request map, sends it through
 * ManagerApiService on the io scheduler, and reports loading, success or failure to the View on
 * the main thread. It has two entry points, one keyed by login plus SMS code and one by a ticket,
 * and each hits its own endpoint. Every request is added to one CompositeSubscription, so
 * onDestroy can cancel them all together.
 */
package com.meituan.epassport.manage.forgot.presenter;

import com.meituan.epassport.base.ParamsManager;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.NormalResponse;
import com.meituan.epassport.base.rx.AbstractSubscriber;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.base.rx.SelfSafeSubscriber;
import com.meituan.epassport.manage.forgot.contract.ResetPasswordConstract;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 重置密码
 */

public class EPassportResetPasswordPresenter implements ResetPasswordConstract.Presenter {

    private ResetPasswordConstract.View mView;

    /**
     * Collects each in-flight request; once it is unsubscribed in onDestroy, any later add is
     * unsubscribed at once, so the presenter cannot be reused after that.
     */
    private CompositeSubscription mCompositeSubscription;

    public EPassportResetPasswordPresenter(ResetPasswordConstract.View view) {
        mCompositeSubscription = new CompositeSubscription();
        mView = view;
    }


    @Override
    public void resetPassword(String phone, String smsCode, String passwordCode) {
        Map<String, String> param = new HashMap<>();
        param.put("login", phone);
        // partType comes from the global required params and becomes a string by appending "";
        // partKey is always "0".
        param.put("partType", ParamsManager.INSTANCE.getRequiredParams().getPartType() + "");
        param.put("partKey", "0");
        param.put("smsCode", smsCode);
        param.put("password", passwordCode);

        // doOnSubscribe sits below subscribeOn, so showLoading runs on the calling thread before
        // the request starts on io.
        mCompositeSubscription.add(ManagerApiService
                .getInstance()
                .findPasswordResetPassword(param)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> mView.showLoading())
                .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {
                    @Override
                    public void onNext(EPassportApiResponse<NormalResponse> o) {
                        // The response body is ignored: any non-error result counts as success,
                        // and loading is hidden before either outcome is reported.
                        mView.hideLoading();
                        mView.resetSuccess();

                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.hideLoading();
                        mView.resetFail(e);
                    }
                })));
    }

    @Override
    public void resetPasswordByTicket(String ticket, String password) {
        // The ticket flow sends only ticket and password, with no login, partType or partKey.
        Map<String, String> param = new HashMap<>();
        param.put("ticket", ticket);
        param.put("password", password);

        mCompositeSubscription.add(ManagerApiService
                .getInstance()
                .findAccAndPasswordResetPassword(param)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> mView.showLoading())
                .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {
                    @Override
                    public void onNext(EPassportApiResponse<NormalResponse> o) {
                        mView.hideLoading();
                        mView.resetSuccess();

                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.hideLoading();
                        mView.resetFail(e);
                    }
                })));
    }

    @Override
    public void onDestroy() {
        if (mCompositeSubscription != null) {
            mCompositeSubscription.unsubscribe();
        }
    }

}
