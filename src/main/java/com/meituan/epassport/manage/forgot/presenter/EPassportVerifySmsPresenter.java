/*
 * Presenter for the SMS step of finding accounts and passwords by mobile. sendSmsCode asks the
 * server to text a code to an intercode/mobile pair, and verifySmsCode sends that code to the
 * account-list endpoint. Sending reuses the Yoda-retry pattern, re-running with the same map
 * without the loading dialog; verifying has no retry. A successful verify hands the returned
 * AccInfo to the View, so checking the code and fetching the account list happen in one request.
 */
package com.meituan.epassport.manage.forgot.presenter;

import com.meituan.epassport.base.ParamsManager;
import com.meituan.epassport.base.VerifyTransform;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.NormalResponse;
import com.meituan.epassport.base.rx.AbstractSubscriber;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.base.rx.SelfSafeSubscriber;
import com.meituan.epassport.manage.forgot.contract.VerifySmsContract;
import com.meituan.epassport.manage.forgot.model.AccInfo;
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
 * 发送短信和校验短信
 */

public class EPassportVerifySmsPresenter implements VerifySmsContract.Presenter {

    private VerifySmsContract.View mView;

    private CompositeSubscription mCompositeSubscription;

    public EPassportVerifySmsPresenter(VerifySmsContract.View view) {
        mCompositeSubscription = new CompositeSubscription();
        mView = view;
    }


    @Override
    public void sendSmsCode(String intercode, String mobile) {
        // Unlike the login-based presenters, this map carries intercode and mobile, with no login
        // or partKey.
        Map<String, String> params = new HashMap<>();
        params.put("intercode", intercode);
        params.put("mobile", mobile);
        params.put("partType", ParamsManager.INSTANCE.getRequiredParams().getPartType() + "");
        sendSms(params, true);
    }

    @Override
    public void verifySmsCode(String intercode, String mobile, String smsCode) {

        // Must carry the same intercode and mobile as the send call, plus smsCode; the two maps
        // are built separately, so the caller passes those values again.
        Map<String, String> params = new HashMap<>();
        params.put("intercode", intercode);
        params.put("mobile", mobile);
        params.put("partType", ParamsManager.INSTANCE.getRequiredParams().getPartType() + "");
        params.put("smsCode", smsCode);
        verifySms(params);
    }

    @Override
    public void onDestroy() {
        if (mCompositeSubscription != null) {
            mCompositeSubscription.unsubscribe();
        }
    }

    /**
     * The first call passes true; the retry callback from onErrorYodaVerification passes false and
     * reuses this map.
     */
    private void sendSms(final Map<String, String> param, final boolean showDefaultDialog) {
        mCompositeSubscription.add(ManagerApiService
            .getInstance()
            .findAccAndPasswordSendSms(param)
            .compose(RxTransformer.handleResumeResult())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorResumeNext(new Func1<Throwable, Observable<? extends EPassportApiResponse<NormalResponse>>>() {
                @Override
                public Observable<? extends EPassportApiResponse<NormalResponse>> call(Throwable throwable) {
                    // Follows observeOn, so it runs on the main thread; the returned Observable
                    // replaces the failed one.
                    mView.hideLoading();
                    // 验证通过后重新发送
                    return VerifyTransform.onErrorYodaVerification(mView.getFragmentActivity(), throwable, param,
                            result -> sendSms(param, false));
                }
            })
            .doOnSubscribe(new Action0() {
                @Override
                public void call() {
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
                    mView.hideLoading();
                    // Only a successful send triggers countDown; failures go to sendSmsCodeFail
                    // instead.
                    mView.countDown();
                }

                @Override
                public void onError(Throwable e) {
                    mView.hideLoading();
                    mView.sendSmsCodeFail(e);
                }
            })));
    }

    /**
     * No onErrorResumeNext here, so every error from this request ends in onVerifyFail.
     */
    private void verifySms(final Map<String, String> param) {
        mCompositeSubscription.add(ManagerApiService
            .getInstance()
            .findAccAndPasswordGetAccountList(param)
            .compose(RxTransformer.handleResumeResult())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(new Action0() {
                @Override
                public void call() {
                    mView.showLoading();
                }
            })
            .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<AccInfo>>() {
                @Override
                public void onNext(EPassportApiResponse<AccInfo> o) {
                    mView.hideLoading();
                    // The AccInfo payload is passed on as received; this presenter does not
                    // inspect it.
                    mView.onVerifySuccess(o.getData());

                }

                @Override
                public void onError(Throwable e) {

                    mView.hideLoading();
                    mView.onVerifyFail(e);
                }
            })));
    }
}
