/*
 * Drives the screen that verifies a phone account by SMS. It fetches a masked mobile number, sends
 * an SMS code and checks the entered code, each as an RxJava request run on the io scheduler and
 * delivered on the ui scheduler, with progress and results pushed to the view. The mask and send
 * requests keep their parameters in a shared map field. When a server error asks for Yoda
 * verification, the returned codes are added to that map and the same request is retried. All
 * subscriptions sit in one composite that onDestroy cancels.
 */
package com.meituan.epassport.modules.password.presenter;

import com.meituan.epassport.base.SchedulerProvider;
import com.meituan.epassport.core.error.YodaVerificationProvider;
import com.meituan.epassport.libcore.network.ApiHelper;
import com.meituan.epassport.modules.password.contract.VerifySmsCodeForAccountContract;
import com.meituan.epassport.modules.password.model.PhoneInfo;
import com.meituan.epassport.modules.password.model.PhoneResult;
import com.meituan.epassport.network.RxTransformer;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.network.model.BizApiResponse;

import java.util.Map;

import rx.Observable;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * 手机账号-验证短信验证码
 */
public class VerifySmsCodeForAccountPresenter implements VerifySmsCodeForAccountContract.Presenter{

    /**
     * Set by requestMaskMobile and sendSmsForAccount, each call replacing the previous map, and
     * changed in place by the Yoda retry callbacks; null until one of those is called.
     */
    private Map<String, String> mMap;
    /**
     * After onDestroy unsubscribes this composite, RxJava unsubscribes any subscription added
     * later right away, so a late retry does nothing.
     */
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    private SchedulerProvider mSchedulerProvider = SchedulerProvider.getInstance();
    private VerifySmsCodeForAccountContract.View mView;

    public VerifySmsCodeForAccountPresenter(VerifySmsCodeForAccountContract.View view) {
        mView = view;
    }

    @Override
    public void requestMaskMobile(Map<String, String> map) {
        mMap = map;
        // User-started requests pass true to show the spinner; Yoda retries pass false.
        request(true);
    }

    private void request(boolean showLoading) {
        // The Yoda handler sits before subscribe and returns an error in every path, so the error
        // action below still runs and the view gets onRequestMaskMobileFail even after a Yoda
        // dialog was opened.
        mCompositeSubscription.add(ApiHelper.getInstance().getMaskMobileV2(mMap)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .onErrorResumeNext(this::handleSendSmsYogaForMaskMobile)
                .doOnSubscribe(() -> mView.showProgress(showLoading))
                .subscribe(new Action1<BizApiResponse<PhoneInfo>>() {
                    @Override
                    public void call(BizApiResponse<PhoneInfo> response) {
                        mView.showProgress(false);
                        // A response without data only hides the progress; the view gets neither a
                        // success nor a failure callback.
                        if (response != null && response.getData() != null) {
                            mView.onRequestMaskMobile(response.getData().maskMobile);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        mView.showProgress(false);
                        mView.onRequestMaskMobileFail(e);
                    }
                }));
    }

    @Override
    public void sendSmsForAccount(Map<String, String> map) {
        mMap = map;
        sendSms(true);
    }

    private void sendSms(boolean showLoading) {
        // With a null map no request is made and no view callback fires.
        if (mMap != null) {
            mCompositeSubscription.add(ApiHelper.getInstance().sendSmsForPasswordV2(mMap)
                    .compose(RxTransformer.handleResumeResult())
                    .subscribeOn(mSchedulerProvider.io())
                    .observeOn(mSchedulerProvider.ui())
                    .onErrorResumeNext(this::handleSendSmsYoga)
                    .doOnSubscribe(() -> mView.showProgress(showLoading))
                    .subscribe(new Action1<BizApiResponse<PhoneResult>>() {
                        @Override
                        public void call(BizApiResponse<PhoneResult> response) {
                            mView.showProgress(false);
                            // Only result == 1 counts as sent; for example, a result of 0 hides
                            // the progress and reports nothing else.
                            if (response != null && response.getData() != null
                                    && response.getData().result == 1) {
                                mView.onSendSms();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable e) {
                            mView.showProgress(false);
                            mView.onSendSmsFail(e);
                        }
                    }));
        }
    }

    @Override
    public void verifySmsCode(Map<String, String> map) {
        // The map here is used directly and not stored, and no Yoda handler is attached, so a
        // server error goes straight to onVerifyFail.
        mCompositeSubscription.add(ApiHelper.getInstance().verifySmsPassword(map)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .doOnSubscribe(() -> mView.showProgress(true))
                .subscribe(new Action1<BizApiResponse<PhoneResult>>() {
                    @Override
                    public void call(BizApiResponse<PhoneResult> response) {
                        mView.showProgress(false);
                        if (response != null && response.getData() != null
                                && response.getData().result == 1) {
                            mView.onVerifySuccess();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        mView.showProgress(false);
                        mView.onVerifyFail(e);
                    }
                }));
    }

    /**
     * Opens Yoda verification for a failed send when the server error calls for it, and then
     * passes an error on so the subscriber's failure path still runs.
     */
    final Observable<BizApiResponse<PhoneResult>> handleSendSmsYoga(Throwable e) {
        if (e instanceof ServerException) {
            mView.showProgress(false);
            YodaVerificationProvider.YodaMessage.Builder builder = YodaVerificationProvider
                    .isNeedYoda((ServerException) e);
            if (builder.isNeedYoda()) {
                // Once verification completes, the request and response codes are put into the
                // shared map and the send is retried without the loading indicator.
                builder.fun2((requestCode, responseCode) -> {
                    mMap.put("request_code", requestCode);
                    mMap.put("response_code", responseCode);
                    sendSms(false);
                    return null;
                });
                YodaVerificationProvider.YodaMessage message = builder.build();
                try {
                    YodaVerificationProvider.of(mView.getFragmentActivity(), message);
                } catch (Exception e1) {
                    // If opening the Yoda screen throws, that exception replaces the original
                    // server error for the subscriber.
                    return Observable.error(e1);
                }
            }
        }
        return Observable.error(e);
    }

    /**
     * Same flow as handleSendSmsYoga, but a completed verification retries the masked-mobile
     * request instead of the SMS send.
     */
    final Observable<BizApiResponse<PhoneInfo>> handleSendSmsYogaForMaskMobile(Throwable e) {
        if (e instanceof ServerException) {
            mView.showProgress(false);
            YodaVerificationProvider.YodaMessage.Builder builder = YodaVerificationProvider
                    .isNeedYoda((ServerException) e);
            if (builder.isNeedYoda()) {
                builder.fun2((requestCode, responseCode) -> {
                    mMap.put("request_code", requestCode);
                    mMap.put("response_code", responseCode);
                    request(false);
                    return null;
                });
                YodaVerificationProvider.YodaMessage message = builder.build();
                try {
                    YodaVerificationProvider.of(mView.getFragmentActivity(), message);
                } catch (Exception e1) {
                    return Observable.error(e1);
                }
            }
        }
        return Observable.error(e);
    }

    @Override
    public void onDestroy() {
        // Cancels every pending request so no callback reaches the view after it is destroyed.
        if (mCompositeSubscription != null) {
            mCompositeSubscription.unsubscribe();
        }
    }
}
