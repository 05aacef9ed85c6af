/*
 * Presenter for verifying a login by SMS code: it fetches the login's masked mobile, sends an SMS,
 * and checks the code the user enters. It extends FindCustomerAcctByAcctPresenter and hands the
 * view to it, yet keeps its own view and CompositeSubscription for the three requests here. The
 * mask-mobile and SMS-send requests share one pattern: on error they hand off to
 * VerifyTransform.onErrorYodaVerification and re-run themselves with the same map, without the
 * loading dialog. The code check has no such retry, so its errors go straight to the View.
 */
package com.meituan.epassport.manage.forgot.presenter;

import com.meituan.epassport.base.ParamsManager;
import com.meituan.epassport.base.VerifyTransform;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.NormalResponse;
import com.meituan.epassport.base.rx.AbstractSubscriber;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.base.rx.SelfSafeSubscriber;
import com.meituan.epassport.manage.customer.find.byaccount.FindCustomerAcctByAcctPresenter;
import com.meituan.epassport.manage.forgot.contract.VerifySmsCodeForAccountContract;
import com.meituan.epassport.manage.forgot.model.PhoneInfo;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class EPassportVerifySmsCodeForAccountPresenter extends FindCustomerAcctByAcctPresenter implements VerifySmsCodeForAccountContract.Presenter {
    /**
     * Kept apart from any state of the parent class; onDestroy here unsubscribes only this
     * composite. It is final and set in the constructor, so no null check is needed.
     */
    private final CompositeSubscription mCompositeSubscription;
    private final VerifySmsCodeForAccountContract.View mView;

    public EPassportVerifySmsCodeForAccountPresenter(VerifySmsCodeForAccountContract.View view) {
        super(view);
        mCompositeSubscription = new CompositeSubscription();
        mView = view;
    }

    /**
     * Every request in this class sends the same base map: login, partType from the global
     * required params, and partKey "0".
     */
    @Override
    public void requestMaskMobile(String phone) {
        Map<String, String> param = new HashMap<>();
        param.put("login", phone);
        param.put("partType", ParamsManager.INSTANCE.getRequiredParams().getPartType() + "");
        param.put("partKey", "0");
        request(param, true);
    }

    /**
     * showDefaultDialog is true for the first request and false for the retry callback, which is
     * invoked with the original map.
     */
    private void request(final Map<String, String> param, final boolean showDefaultDialog) {
        mCompositeSubscription.add(ManagerApiService.getInstance()
                .findPasswordGetMaskMobile(param)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends EPassportApiResponse<PhoneInfo>>>() {
                    @Override
                    public Observable<? extends EPassportApiResponse<PhoneInfo>> call(Throwable throwable) {
                        // Runs on the main thread since it follows observeOn; the returned
                        // Observable replaces the failed stream.
                        mView.hideLoading();
                        // 验证通过后重新请求
                        return VerifyTransform.onErrorYodaVerification(mView.getFragmentActivity(), throwable, param,
                                result -> request(param, false));
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Retries hide the dialog instead of showing it.
                        if (showDefaultDialog) {
                            mView.showLoading();
                        } else {
                            mView.hideLoading();
                        }
                    }
                })
                .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<PhoneInfo>>() {
                    @Override
                    public void onNext(EPassportApiResponse<PhoneInfo> o) {
                        mView.hideLoading();
                        // When the response, its data or maskMobile is null, loading is hidden but
                        // the view gets neither onRequestMaskMobile nor a failure call.
                        if (o != null && o.getData() != null && o.getData().getMaskMobile() != null) {
                            mView.onRequestMaskMobile(o.getData().getMaskMobile());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.hideLoading();
                        mView.onRequestMaskMobileFail(e);
                    }
                })));

    }

    /**
     * Builds the same map as requestMaskMobile, then sends it to the SMS endpoint.
     */
    @Override
    public void sendSmsForAccount(String phone) {
        Map<String, String> param = new HashMap<>();
        param.put("login", phone);
        param.put("partType", ParamsManager.INSTANCE.getRequiredParams().getPartType() + "");
        param.put("partKey", "0");

        sendSms(param , true );

    }

    /**
     * Same shape as request but on findPasswordSendSms: success calls onSendSms, and a failure
     * that survives the retry handler calls onSendSmsFail.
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
                        mView.onSendSms();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.hideLoading();
                        mView.onSendSmsFail(e);
                    }
                })));
    }

    @Override
    public void verifySmsCode(String phone, String smsCode) {
        Map<String, String> param = new HashMap<>();
        param.put("login", phone);
        param.put("partType", ParamsManager.INSTANCE.getRequiredParams().getPartType() + "");
        param.put("partKey", "0");
        param.put("smsCode", smsCode);

        // Adds smsCode to the base map. This chain has no onErrorResumeNext, so errors go straight
        // to onVerifyFail, and the showLoading method reference runs on the calling thread at
        // subscribe time.
        mCompositeSubscription.add(ManagerApiService.getInstance()
                .findPasswordVerifySms(param)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(mView::showLoading)
                .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {
                    @Override
                    public void onNext(EPassportApiResponse<NormalResponse> o) {
                        mView.hideLoading();
                        // The payload is ignored; reaching onNext is itself the success signal.
                        mView.onVerifySuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.hideLoading();
                        mView.onVerifyFail(e);
                    }
                })));
    }

    @Override
    public void onDestroy() {
        mCompositeSubscription.unsubscribe();
    }
}
