/*
 * Performs the three network calls behind the operator authentication step: fetching the legal
 * person's info, verifying the entered identity data and submitting. Each outcome is reported to
 * the view. Every call uses the same chain: build the request, apply
 * RxTransformer.handleResumeResult, run on the IO scheduler, deliver on the main thread, show
 * loading on subscribe, and hide it on both success and error. Each Subscription goes into one
 * CompositeSubscription, which onDestroy clears so callbacks stop once the view is gone.
 */
package com.meituan.epassport.manage.customer.operator;

import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.rx.AbstractSubscriber;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.base.rx.SelfSafeSubscriber;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.manage.customer.model.LegalPersonInfo;
import com.meituan.epassport.manage.customer.model.LegalPersonResultInfo;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class OperatorAuthenticationPresenter implements IOperatorAuthenticationPresenter {

    /**
     * clear() unsubscribes every held subscription but leaves the composite usable, so later
     * requests can still be added, unlike unsubscribe().
     */
    private final CompositeSubscription compositeSubscription = new CompositeSubscription();

    private IOperatorAuthenticationView iView;

    public OperatorAuthenticationPresenter(IOperatorAuthenticationView iView) {
        this.iView = iView;
    }

    @Override
    public void onDestroy() {
        compositeSubscription.clear();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void getLegalPersonInfo(String requestCode) {
        // doOnSubscribe sits below subscribeOn, so showLoading runs on the thread that calls
        // subscribe, which here is the fragment's main thread.
        Subscription subscription = ManagerApiService.getInstance()
                .getLegalPersonInfo(
                        requestCode)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(iView::showLoading)
                .subscribe(new SelfSafeSubscriber(
                        new AbstractSubscriber<EPassportApiResponse<LegalPersonInfo>>() {
                            @Override
                            public void onNext(EPassportApiResponse<LegalPersonInfo> response) {
                                iView.hideLoading();
                                // A null response or null data still hides loading but skips the
                                // success callback and only shows a toast, so the view's state is
                                // left unchanged.
                                if (response != null && response.getData() != null) {
                                    iView.onGetLegalPersonInfoSuccess(response.getData());
                                } else {
                                    ToastUtil.showCenterToast(iView.getFragmentActivity(), "");
                                }
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                iView.hideLoading();
                                // The original throwable is passed on, so the view can check for a
                                // ServerException and show its message.
                                iView.onGetLegalPersonInfoFailed(throwable);
                            }
                        }
                ));         //发起请求的订阅
        compositeSubscription.add(subscription);
    }

    @Override
    public void verifyLegalPersonInfo(String requestCode, String name, String identityId, String phone) {
        // Parameters are sent as a map under these exact keys; name is the full name assembled by
        // the view from its three parts.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("requestCode", requestCode);
        paramsMap.put("name", name);
        paramsMap.put("identityId", identityId);
        paramsMap.put("phone", phone);

        Subscription subscription = ManagerApiService.getInstance()
                .verifyLegalPersonInfo(
                        paramsMap)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(iView::showLoading)
                .subscribe(new SelfSafeSubscriber(
                        new AbstractSubscriber<EPassportApiResponse<LegalPersonResultInfo>>() {
                            @Override
                            public void onNext(EPassportApiResponse<LegalPersonResultInfo> response) {
                                iView.hideLoading();
                                if (response != null && response.getData() != null) {
                                    // On success the view receives the response code it later
                                    // passes to submit.
                                    iView.onVerifyLegalPersonInfoSuccess(response.getData());
                                } else {
                                    ToastUtil.showCenterToast(iView.getFragmentActivity(), "");
                                }
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                iView.hideLoading();
                                iView.onVerifyLegalPersonInfoFailed(throwable);
                            }
                        }
                ));     //发起请求的订阅
        compositeSubscription.add(subscription);
    }

    @Override
    public void submit(String accountId, String requestCode, String responseCode, int checkType, boolean alreadyForgot) {
        // A Map<String, Object> lets resetPassword go as a boolean while customerType is sent as a
        // decimal string; for example, checkType 2 becomes "2".
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("accountId", accountId);
        paramsMap.put("requestCode", requestCode);
        paramsMap.put("responseCode", responseCode);
        paramsMap.put("customerType", String.valueOf(checkType));
        paramsMap.put("resetPassword", alreadyForgot);

        Subscription subscription = ManagerApiService.getInstance()
                .infoSubmit(paramsMap)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(iView::showLoading)
                .subscribe(commonResponse -> {
                    // The response body is not inspected; reaching this handler counts as success.
                    iView.hideLoading();
                    iView.onSubmitSuccess();
                }, throwable -> {
                    iView.hideLoading();
                    iView.onSubmitFailed(throwable);
                });
        compositeSubscription.add(subscription);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

    }
}
