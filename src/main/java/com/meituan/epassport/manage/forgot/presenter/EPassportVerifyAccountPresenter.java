/*
 * Presenter for the account-verification step: it asks the server to send a reset SMS to a login
 * and tells the View whether that worked. If the send fails, the error goes to
 * VerifyTransform.onErrorYodaVerification, whose callback re-runs sendSms with the same map, so a
 * retry reuses the original parameters. The first attempt shows loading; retries do not.
 */
package com.meituan.epassport.manage.forgot.presenter;

import com.meituan.epassport.base.ParamsManager;
import com.meituan.epassport.base.VerifyTransform;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.NormalResponse;
import com.meituan.epassport.base.rx.AbstractSubscriber;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.base.rx.SelfSafeSubscriber;
import com.meituan.epassport.manage.forgot.contract.VerifyAccountContract;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 验证账号
 */

public class EPassportVerifyAccountPresenter implements VerifyAccountContract.Presenter {

    private VerifyAccountContract.View mView;

    private CompositeSubscription mCompositeSubscription;

    public EPassportVerifyAccountPresenter(VerifyAccountContract.View view) {
        mCompositeSubscription = new CompositeSubscription();
        mView = view;
    }

    @Override
    public void sendSmsByAccount(String phone) {
        Map<String, String> param = new HashMap<>();
        // Same login/partType/partKey map as the reset step, with partKey fixed at "0".
        param.put("partType", ParamsManager.INSTANCE.getRequiredParams().getPartType() + "");
        param.put("partKey", "0");
        param.put("login", phone);

        sendSms(param, true);
    }

    @Override
    public void onDestroy() {
        if (mCompositeSubscription != null) {
            mCompositeSubscription.unsubscribe();
        }
    }

    /**
     * showDefaultDialog is true only for the first call; the retry callback passes false. Each
     * call, retries included, adds a new subscription to the composite.
     */
    private void sendSms(final Map<String, String> param, final boolean showDefaultDialog) {
        mCompositeSubscription.add(ManagerApiService
                .getInstance()
                .findPasswordSendSms(param)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends EPassportApiResponse<NormalResponse>>>() {
                    @Override
                    public Observable<? extends EPassportApiResponse<NormalResponse>> call(Throwable throwable) {
                        // This handler comes after observeOn, so hideLoading runs on the main
                        // thread. The Observable returned by onErrorYodaVerification replaces the
                        // failed one, and only what it emits or errors reaches the subscriber
                        // below.
                        mView.hideLoading();
                        // 验证通过后重新发送
                        return VerifyTransform.onErrorYodaVerification(mView.getFragmentActivity(), throwable, param,
                                result -> sendSms(param, false));
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // On a retry the dialog is hidden rather than shown again.
                        if (showDefaultDialog) {
                            mView.showLoading();
                        } else {
                            mView.hideLoading();
                        }
                    }
                })
                .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {
                    @Override
                    public void onNext(EPassportApiResponse<NormalResponse> o) {
                        // Success is signalled by emission alone; the response payload is not
                        // read.
                        mView.hideLoading();
                        mView.onVerifySuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.hideLoading();
                        mView.onVerifyFail(e);
                    }
                })));
    }

}
