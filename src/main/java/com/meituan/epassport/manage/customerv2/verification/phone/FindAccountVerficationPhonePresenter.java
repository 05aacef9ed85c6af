/*
 * Sends an SMS code request and submits identity-verification details for an account-recovery
 * step, and reports each outcome back to the view. Each method builds a parameter map and calls
 * ManagerApiService. The work runs on an IO thread, and results are delivered on the Android main
 * thread. Every request subscription goes into one CompositeSubscription, which onDestroy clears.
 * Only the SMS path recovers from errors: it passes the failure, the original parameters and a
 * retry callback to VerifyTransform.onErrorYodaVerification. That callback re-enters the same
 * private method with whatever map it is given.
 */
package com.meituan.epassport.manage.customerv2.verification.phone;

import com.meituan.epassport.base.VerifyTransform;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.NormalResponse;
import com.meituan.epassport.base.rx.AbstractSubscriber;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.base.rx.SelfSafeSubscriber;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class FindAccountVerficationPhonePresenter implements IFindAccountVerficationPhonePresenter {

    private IFindAccountVerficationPhoneView iView;
    /**
     * Holds every in-flight request subscription. Clearing it unsubscribes them all, so late
     * responses do not reach a destroyed view, while still allowing new requests to be added.
     */
    private final CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    public FindAccountVerficationPhonePresenter(IFindAccountVerficationPhoneView iView) {
        this.iView = iView;
    }

    @Override
    public void sendCustomerSmsCode(String accountId, String findCategory, int interCode , String mobile) {
        // The map is String-typed, so the dial code is stored as text; for example, 86 becomes
        // "86".
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("accountId", accountId);
        hashMap.put("findCategory", findCategory);
        hashMap.put("interCode", String.valueOf(interCode));
        hashMap.put("mobile", mobile);
        sendCustomerSmsCode(hashMap);
    }

    /**
     * Takes a map rather than separate arguments so that the verification retry callback can
     * resubmit the map it receives without rebuilding it.
     */
    private void sendCustomerSmsCode(Map<String, String> paramsMap) {
        // Loading is shown through doOnSubscribe, so every call, including each retry, shows it
        // again. observeOn(mainThread) comes before the view callbacks, so showLoading,
        // hideLoading and the success or failure callbacks all touch the view on the UI thread.
        mCompositeSubscription.add(ManagerApiService.getInstance()
                .sendCustomerSmsCode(paramsMap)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(iView::showLoading)
                .onErrorResumeNext(e -> {
                    // Loading is hidden before the error is replaced by the observable from
                    // VerifyTransform. If that observable also fails, onError below hides loading
                    // once more and reports the failure.
                    iView.hideLoading();
                    return VerifyTransform.onErrorYodaVerification(iView.getFragmentActivity(), e, paramsMap, map -> {
                        this.sendCustomerSmsCode(map);
                    });
                })
                .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {
                    @Override
                    public void onNext(EPassportApiResponse<NormalResponse> normalResponseEPassportApiResponse) {
                        // A successful send hides the spinner and lets the view start its
                        // countdown.
                        iView.hideLoading();
                        iView.onSendCustomerSmsCodeSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        iView.hideLoading();
                        iView.onSendCustomerSmsCodeFailed(e);
                    }
                })));
    }

    @Override
    public void submitLegalPersonVerifiyInfo(String accountId, String findCategory, String smsCode , int legalPersonInterCode, String legalPersonMobile, String legalPersonName, String legalPersonIDNumber) {
        // The values are Objects here because submitVerifiyInfo takes this map type, but the dial
        // code is still passed as a String, as in the SMS request.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("accountId", accountId);
        hashMap.put("findCategory", findCategory);
        hashMap.put("smsCode", smsCode);
        hashMap.put("legalPersonInterCode", String.valueOf(legalPersonInterCode));
        hashMap.put("legalPersonMobile", legalPersonMobile);
        hashMap.put("legalPersonName", legalPersonName);
        hashMap.put("legalPersonIDNumber", legalPersonIDNumber);
        // Unlike the SMS request, this chain has no onErrorResumeNext, so any failure goes
        // straight to onError and then to onSubmitVerifiyInfoFailed.
        mCompositeSubscription.add(ManagerApiService.getInstance()
                .submitVerifiyInfo(hashMap)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(iView::showLoading)
                .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {
                    @Override
                    public void onNext(EPassportApiResponse<NormalResponse> normalResponseEPassportApiResponse) {
                        // A normal response only hides loading. Moving to the next step happens in
                        // the view's failure handler, which checks for a specific server error
                        // code.
                        iView.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        iView.hideLoading();
                        iView.onSubmitVerifiyInfoFailed(e);
                    }
                })));
    }

    @Override
    public void submitPersonVerifiyInfo(String accountId, String findCategory, String personName, String personIDNumber) {
        // The ID-card variant sends four fields only: no SMS code, dial code or mobile.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("accountId", accountId);
        hashMap.put("findCategory", findCategory);
        hashMap.put("personName", personName);
        hashMap.put("personIDNumber", personIDNumber);
        mCompositeSubscription.add(ManagerApiService.getInstance()
                .submitVerifiyInfo(hashMap)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(iView::showLoading)
                .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {
                    @Override
                    public void onNext(EPassportApiResponse<NormalResponse> normalResponseEPassportApiResponse) {
                        iView.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        iView.hideLoading();
                        iView.onSubmitVerifiyInfoFailed(e);
                    }
                })));
    }

    @Override
    public void onDestroy() {
        // Call this when the view is destroyed so that pending requests stop calling into it.
        mCompositeSubscription.clear();
    }
}
