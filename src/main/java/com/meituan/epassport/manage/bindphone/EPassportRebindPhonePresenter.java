/*
 * Drives a phone-rebinding flow for the view passed to the constructor: it reads the account's
 * bind state, sends SMS codes to the old and new phone, verifies the old phone's code and binds
 * the new phone. Each request follows one pattern: show loading, call ManagerApiService, pass the
 * result through RxTransformer.handleResumeResult, and on error hide loading and hand the error
 * and parameters to VerifyTransform.onErrorYodaVerification, whose callback reruns the same
 * map-taking method with the map it returns. The public overloads only build the parameter map.
 * Subscriptions are kept in one CompositeSubscription that onDestroy clears.
 */
package com.meituan.epassport.manage.bindphone;

import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.ParamsManager;
import com.meituan.epassport.base.VerifyTransform;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.NormalResponse;
import com.meituan.epassport.base.rx.AbstractSubscriber;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.base.rx.SelfSafeSubscriber;
import com.meituan.epassport.manage.customer.find.byaccount.FindCustomerAcctByAcctPresenter;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class EPassportRebindPhonePresenter extends FindCustomerAcctByAcctPresenter implements IEPassportRebindPhonePresenter {

    /**
     * Holds the subscriptions of queryBindState, both SMS sends and bindMobile so onDestroy can
     * cancel them together; the verifyOldPhoneBySms request is not added here, so onDestroy does
     * not reach it.
     */
    private final CompositeSubscription mSubscription = new CompositeSubscription();
    /**
     * Kept besides being handed to the superclass, typed as the rebind view so the callbacks of
     * this flow can be called.
     */
    private final IEPassportRebindPhoneView mBindPhoneView;

    public EPassportRebindPhonePresenter(IEPassportRebindPhoneView bindPhoneView) {
        super(bindPhoneView);
        mBindPhoneView = bindPhoneView;
    }

    @Override
    public void queryBindState() {
        // Runs the request on the io scheduler and delivers on the main thread; success passes the
        // bizAccount inside the response data to the view, any error goes to
        // onQueryBindStateFailed, and no loading indicator is shown.
        mSubscription.add(
                ManagerApiService.getInstance()
                        .getCurrentAccountInfo(EPassportSdkManager.getToken())
                        .compose(RxTransformer.handleResumeResult())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                bizAccountInfoEPassportApiResponse ->
                                        mBindPhoneView.onQueryBindStateSuccess(bizAccountInfoEPassportApiResponse.getData().getBizAccount()),
                                mBindPhoneView::onQueryBindStateFailed
                        )
        );
    }

    @Override
    public void sendSMSCaptchaToOldPhone(int intercode, String phone) {
        // intercode and phone are ignored here; the old-phone request always goes out with an
        // empty map, so no number is sent with it.
        sendSMSCaptchaToOldPhone();
    }

    @Override
    public void sendSMSCaptchaToOldPhone() {
        // Starts empty; a filled map can only come back through the VerifyTransform retry
        // callback.
        Map<String, String> queryMap = new HashMap<>();
        sendSMSCaptchaToOldPhone(queryMap);
    }

    private void sendSMSCaptchaToOldPhone(final Map<String, String> params) {

        mBindPhoneView.showLoading();
        mSubscription.add(
                ManagerApiService.getInstance()
                        .sendOldMobileSmsCode(params)
                        .compose(RxTransformer.handleResumeResult())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .onErrorResumeNext(throwable -> {
                            mBindPhoneView.hideLoading();
                            // Whatever Observable VerifyTransform returns replaces the failed
                            // stream for the subscriber below; when its verification completes,
                            // the callback calls this method again with the returned map, which
                            // starts a new request and shows loading again.
                            return VerifyTransform.onErrorYodaVerification(
                                    mBindPhoneView.getFragmentActivity(),
                                    throwable,
                                    params,
                                    result -> {
                                        sendSMSCaptchaToOldPhone(result);
                                    }
                            );
                        })
                        .subscribe(
                                new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {
                                    // Both callbacks hide loading before notifying the view, so
                                    // the view reacts with the indicator already gone.
                                    @Override
                                    public void onNext(EPassportApiResponse<NormalResponse> response) {
                                        mBindPhoneView.hideLoading();
                                        mBindPhoneView.onSendSMSCaptchaToOldPhoneSuccess();
                                    }

                                    @Override
                                    public void onError(Throwable t) {
                                        mBindPhoneView.hideLoading();
                                        mBindPhoneView.onSendSMSCaptchaToOldPhoneFailed(t);
                                    }
                                })
                        )
        );
    }

    @Override
    public void sendSMSCaptcha(int intercode, String phone) {
        // Unlike the old-phone send, the new number and its international code go in the map, the
        // code as a decimal string, e.g. 86 becomes "86".
        final Map<String, String> params = new HashMap<>();
        params.put("interCode", String.valueOf(intercode));
        params.put("phone", phone);
        sendSMSCaptcha(params);
    }

    private void sendSMSCaptcha(final Map<String, String> params) {

        mBindPhoneView.showLoading();
        mSubscription.add(
                ManagerApiService.getInstance()
                        .sendNewMobileSmsCode(params)
                        .compose(RxTransformer.handleResumeResult())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .onErrorResumeNext(throwable -> {
                            mBindPhoneView.hideLoading();
                            return VerifyTransform.onErrorYodaVerification(
                                    mBindPhoneView.getFragmentActivity(),
                                    throwable,
                                    params,
                                    result -> {
                                        // Retries the new-phone send with the map produced by
                                        // verification, which replaces the original params.
                                        sendSMSCaptcha(result);
                                    }
                            );
                        })
                        .subscribe(
                                new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {
                                    @Override
                                    public void onNext(EPassportApiResponse<NormalResponse> response) {
                                        mBindPhoneView.hideLoading();
                                        mBindPhoneView.onSendSMSCaptchaSuccess();
                                    }

                                    @Override
                                    public void onError(Throwable t) {
                                        mBindPhoneView.hideLoading();
                                        mBindPhoneView.onSendSMSCaptchaFailed(t);
                                    }
                                })
                        )
        );
    }

    @Override
    public void verifyOldPhoneBySms(int intercode, String phone, String smsCode) {
        // intercode and phone are dropped; only the SMS code is sent.
        verifyOldPhoneBySms(smsCode);
    }

    @Override
    public void verifyOldPhoneBySms(String smsCode) {
        final Map<String, String> params = new HashMap<>();
        params.put("smsCode", smsCode);
        verifyOldPhoneBySms(params);
    }

    private void verifyOldPhoneBySms(final Map<String, String> params) {

        // Same pattern as the SMS sends, but the subscription returned here is not stored, so
        // clearing mSubscription does not cancel this request.
        mBindPhoneView.showLoading();
        ManagerApiService
                .getInstance()
                .verifyOldMobile(params)
                .subscribeOn(Schedulers.io())
                .compose(RxTransformer.handleResumeResult())
                .onErrorResumeNext(throwable -> {
                    mBindPhoneView.hideLoading();
                    return VerifyTransform.onErrorYodaVerification(
                            mBindPhoneView.getFragmentActivity(),
                            throwable,
                            params,
                            result -> {
                                // Retries verification with the map VerifyTransform returns.
                                verifyOldPhoneBySms(result);
                            }
                    );
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {
                            @Override
                            public void onNext(EPassportApiResponse<NormalResponse> response) {
                                mBindPhoneView.hideLoading();
                                mBindPhoneView.onVerifyOldPhoneBySmsSuccess();
                            }

                            @Override
                            public void onError(Throwable t) {
                                mBindPhoneView.hideLoading();
                                mBindPhoneView.onVerifyOldPhoneBySmsFailed(t);
                            }
                        }));
    }

    /**
     * type is sent as forcebind in decimal form; BindPhoneType below names 1 as FORCE and 0 as
     * UNFORCE, so FORCE gives "1". partType is read from ParamsManager's required params and
     * turned into a string by concatenating "".
     */
    @Override
    public void bindMobile(int intercode, String phone, String smsCode, int type) {
        final Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("smsCode", smsCode);
        params.put("interCode", String.valueOf(intercode));
        params.put("forcebind", String.valueOf(type));
        params.put("partType", ParamsManager.INSTANCE.getRequiredParams().getPartType() + "");
        bindMobile(params);
    }

    @Override
    public void bindMobile(int internationalCode, String phone, String smsCode) {
        final Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("smsCode", smsCode);
        params.put("interCode", String.valueOf(internationalCode));
        params.put("partType", ParamsManager.INSTANCE.getRequiredParams().getPartType() + "");
        bindMobile(params);
    }


    /**
     * Public, unlike the other map-taking methods, so a caller holding a parameter map can resend
     * it directly.
     */
    public void bindMobile(final Map<String, String> params) {
        mBindPhoneView.showLoading();
        mSubscription.add(
                ManagerApiService
                        .getInstance()
                        .verifyNewMobile(params)
                        .compose(RxTransformer.handleResumeResult())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorResumeNext(throwable -> {
                            // First error handler: every upstream error goes to VerifyTransform
                            // with the current params, and a completed verification reruns
                            // bindMobile with the returned map.
                            mBindPhoneView.hideLoading();
                            return VerifyTransform.onErrorYodaVerification(
                                    mBindPhoneView.getFragmentActivity(),
                                    throwable,
                                    params,
                                    result -> {
                                        bindMobile(result);
                                    }
                            );
                        })
                        .onErrorResumeNext(throwable -> {
                            // This second handler only sees errors emitted by the Observable that
                            // the first handler returned; server codes 1056 and 1018 become
                            // dedicated view callbacks plus an empty stream, so neither onNext nor
                            // onError below runs and onBindPhoneFailed is skipped.
                            mBindPhoneView.hideLoading();
                            if (throwable instanceof ServerException) {
                                ServerException serverException = (ServerException) throwable;
                                /* 1056: qualification for binding already submitted */
                                if (serverException.code == 1056) {
                                    mBindPhoneView.onHaveQualificationBindSubmit(throwable);
                                    return Observable.empty();
                                }
                                /* 1018: current account already bound */
                                else if (serverException.code == 1018) {
                                    mBindPhoneView.onCurrentAccountAlreadyBinded(params, serverException.message);
                                    return Observable.empty();
                                }
                            }
                            // Any other code, or an error that is not a ServerException, continues
                            // to onError below.
                            return Observable.error(throwable);
                        })
                        .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {
                            @Override
                            public void onNext(EPassportApiResponse<NormalResponse> response) {
                                mBindPhoneView.hideLoading();
                                // Reports the values the request was sent with, read back from the
                                // map, e.g. interCode "86" and the phone string.
                                mBindPhoneView.onBindPhoneSuccess(params.get("interCode"), params.get("phone"));
                            }

                            @Override
                            public void onError(Throwable t) {
                                mBindPhoneView.hideLoading();
                                mBindPhoneView.onBindPhoneFailed(t);
                            }
                        }))
        );
    }

    /**
     * Nothing reacts to visibility or pause; only onDestroy releases work.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        // clear unsubscribes and removes the held subscriptions but leaves the composite usable,
        // so requests started afterwards can still be added.
        mSubscription.clear();
    }

    /**
     * Exposes the same composite, so outside code can add to it or clear it.
     */
    public CompositeSubscription getSubscription() {
        return mSubscription;
    }

    /**
     * Named values 1 and 0 for the type argument of the four-argument bindMobile.
     */
    public interface BindPhoneType {
        int FORCE = 1;
        int UNFORCE = 0;
    }
}
