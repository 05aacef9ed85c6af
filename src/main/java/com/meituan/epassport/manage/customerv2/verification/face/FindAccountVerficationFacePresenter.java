/*
 * Builds parameter maps and issues the two network calls of the face step through
 * ManagerApiService, returning results to an IFindAccountVerficationFaceView. Each call runs on
 * the io scheduler and delivers on the Android main thread. Each one shows loading when subscribed
 * and hides it on either outcome. A successful response only hides loading; everything the view
 * acts on arrives through onError, which forwards the throwable. All subscriptions are collected
 * in one CompositeSubscription.
 */
package com.meituan.epassport.manage.customerv2.verification.face;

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

public class FindAccountVerficationFacePresenter implements IFindAccountVerficationFacePresenter {

    private IFindAccountVerficationFaceView iView;
    private final CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    public FindAccountVerficationFacePresenter(IFindAccountVerficationFaceView view) {
        iView = view;
    }


    /**
     * The legal person variant puts the two extra keys in the map even when their values are null,
     * since HashMap accepts null values.
     */
    @Override
    public void getFaceFindVerify(String accountId, String findCategory, String legalPersonName,
                                  String legalPersonIDNumber) {
        Map<String, String> params = new HashMap<>();
        params.put("accountId", accountId);
        params.put("findCategory", findCategory);
        params.put("legalPersonName", legalPersonName);
        params.put("legalPersonIDNumber", legalPersonIDNumber);
        getFaceFindVerify(params);
    }

    @Override
    public void getFaceFindVerify(String accountId, String findCategory) {
        Map<String, String> params = new HashMap<>();
        params.put("accountId", accountId);
        params.put("findCategory", findCategory);
        getFaceFindVerify(params);
    }

    /**
     * Both public overloads share this request, so they differ only in the keys they put in the
     * map.
     */
    private void getFaceFindVerify(Map<String, String> params) {
        mCompositeSubscription.add(ManagerApiService.getInstance().getFindVerify(params)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(iView::showLoading)
                .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {
                    @Override
                    public void onNext(EPassportApiResponse<NormalResponse> response) {
                        iView.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        iView.hideLoading();
                        // The view decides which error codes let the flow continue; this presenter
                        // passes every failure on unchanged.
                        iView.onGetFaceFindVerifyFailed(e);
                    }
                })));
    }

    @Override
    public void submitVerifiyInfo(String accountId, String findCategory, String legalPersonName,
                                  String legalPersonIDNumber, String requestCode, String responseCode) {
        // All six values are plain strings, and requestCode and responseCode are the ones
        // delivered by the Yoda callback.
        Map<String, Object> params = new HashMap<>();
        params.put("accountId", accountId);
        params.put("findCategory", findCategory);
        params.put("legalPersonName", legalPersonName);
        params.put("legalPersonIDNumber", legalPersonIDNumber);
        params.put("requestCode", requestCode);
        params.put("responseCode", responseCode);
        mCompositeSubscription.add(ManagerApiService.getInstance().submitVerifiyInfo(params)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(iView::showLoading)
                .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {
                    @Override
                    public void onNext(EPassportApiResponse<NormalResponse> response) {
                        // Success changes nothing beyond the loading state; the view's success
                        // path is reached only through onError.
                        iView.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        iView.hideLoading();
                        // The failure is forwarded as is, and the view treats one specific error
                        // code as success.
                        iView.onSubmitVerifiyInfoFailed(e);
                    }
                })));
    }


}
