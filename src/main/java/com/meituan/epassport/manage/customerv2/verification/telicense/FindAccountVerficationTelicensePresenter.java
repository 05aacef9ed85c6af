/*
 * Runs the three network calls of the licence-based account recovery step and reports their
 * outcomes to the view. Each call builds a parameter map and fetches through ManagerApiService on
 * an io thread, then delivers the result on the Android main thread. Loading is shown when the
 * call is subscribed and hidden in both onNext and onError. Every subscription goes into one
 * shared CompositeSubscription, which onDestroy clears so pending results stop reaching the view.
 */
package com.meituan.epassport.manage.customerv2.verification.telicense;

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

public class FindAccountVerficationTelicensePresenter implements
        IFindAccountVerficationTelicensePresenter {

    /**
     * Holds every in-flight request so that onDestroy can cancel them together; clear() leaves it
     * reusable, so calls made after onDestroy would still be tracked.
     */
    private final CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    /**
     * The view receives every callback on the main thread because of observeOn; it is held for the
     * presenter's whole life and is never released.
     */
    private IFindAccountVerficationTelicenseView iView;

    public FindAccountVerficationTelicensePresenter(IFindAccountVerficationTelicenseView iView) {
        this.iView = iView;
    }

    @Override
    public void getTelicenseFindVerify(String accountId, String findCategory) {
        Map<String, String> params = new HashMap<>();
        params.put("accountId", accountId);
        params.put("findCategory", findCategory);
        // The chain order matters: subscribeOn moves the request to io, observeOn returns results
        // to the main thread, and doOnSubscribe shows loading before the request starts.
        mCompositeSubscription.add(ManagerApiService.getInstance().getFindVerify(params)
                .compose(RxTransformer.<NormalResponse>handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(iView::showLoading)
                .subscribe(new SelfSafeSubscriber(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {
                    @Override
                    public void onNext(EPassportApiResponse<NormalResponse> normalResponse) {
                        // Success here only hides loading; the fragment moves on only through
                        // onGetTelicenseFindVerifyFailed, for example when the error code carries
                        // an e-licence QR code.
                        iView.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        iView.hideLoading();
                        iView.onGetTelicenseFindVerifyFailed(e);
                    }
                })));
    }

    @Override
    public void getELicense(String sequence) {
        Map<String, String> params = new HashMap<>();
        params.put("sequence", sequence);
        // The sequence is the value the fragment stored from the QR code in an earlier
        // getTelicenseFindVerify error, so this call only makes sense after that step.
        mCompositeSubscription.add(ManagerApiService.getInstance().getELicense(params)
                .compose(RxTransformer.<NormalResponse>handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(iView::showLoading)
                .subscribe(new SelfSafeSubscriber(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {
                    @Override
                    public void onNext(EPassportApiResponse<NormalResponse> normalResponse) {
                        iView.hideLoading();
                        // The view reacts to this by submitting the same sequence through
                        // submitVerifiyInfo, which chains the second and third calls.
                        iView.onGetELicenseSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        iView.hideLoading();
                        iView.onGetELicenseFailed(e);
                    }
                })));
    }

    @Override
    public void submitVerifiyInfo(String accountId, String findCategory, String sequence) {
        // This map is typed Map<String, Object>, unlike the other two calls which use Map<String,
        // String>, to match the submitVerifiyInfo signature of the service.
        Map<String, Object> params = new HashMap<>();
        params.put("accountId", accountId);
        params.put("findCategory", findCategory);
        params.put("sequence", sequence);
        mCompositeSubscription.add(ManagerApiService.getInstance().submitVerifiyInfo(params)
                .compose(RxTransformer.<NormalResponse>handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(iView::showLoading)
                .subscribe(new SelfSafeSubscriber(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {
                    @Override
                    public void onNext(EPassportApiResponse<NormalResponse> normalResponse) {
                        // As with the first call, a normal response only hides loading; the
                        // fragment advances only on a specific error code handled in
                        // onSubmitVerifiyInfoFailed.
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
        // Unsubscribes all pending requests, so neither hideLoading nor any failure callback runs
        // after the view is destroyed.
        mCompositeSubscription.clear();
    }
}
