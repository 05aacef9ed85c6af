/*
 * Collects the fields of an account-recovery verification form and sends them to ManagerApiService
 * in three kinds of request: sending an SMS code, uploading an image file and submitting the
 * verification data. Each request runs on the io scheduler, and its result is delivered on the
 * Android main thread to the view given to the constructor. A loading indicator is shown when a
 * request is subscribed and hidden when it ends. Every subscription goes into one shared
 * CompositeSubscription, so the host must call onDestroy to stop requests that are still running.
 */
package com.meituan.epassport.manage.customerv2.verification.proxy;

import com.meituan.epassport.base.VerifyTransform;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.NormalResponse;
import com.meituan.epassport.base.rx.AbstractSubscriber;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.base.rx.SelfSafeSubscriber;
import com.meituan.epassport.manage.customer.model.UploadFileInfo;
import com.meituan.epassport.manage.customer.view.ImageUploadView;
import com.meituan.epassport.manage.network.ManagerApiService;
import com.sankuai.meituan.retrofit2.MultipartBody;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.RequestBodyBuilder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class FindAccountVerficationProxyPresenter implements IFindAccountVerficationProxyPresenter {
    private IFindAccountVerficationProxyView iView;

    /**
     * Holds every request started by this presenter. clear() in onDestroy unsubscribes them but
     * leaves the composite usable, so requests started later are still tracked.
     */
    private final CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    public FindAccountVerficationProxyPresenter(IFindAccountVerficationProxyView iView) {
        this.iView = iView;
    }

    @Override
    public void sendCustomerSmsCode(String accountId, String findCategory, int interCode, String mobile) {
        // The request map is String-valued, so the numeric country calling code is converted with
        // String.valueOf before it is sent.
        Map<String, String> map = new HashMap<>();
        map.put("accountId", accountId);
        map.put("findCategory", findCategory);
        map.put("interCode", String.valueOf(interCode));
        map.put("mobile", mobile);
        sendCustomerSmsCode(map);
    }

    /**
     * Takes a prebuilt map so that the verification retry below can call it again with the map
     * returned by VerifyTransform. Each retry builds and tracks a new subscription and shows
     * loading again.
     */
    private void sendCustomerSmsCode(Map<String, String> map) {
        Subscription subscription = ManagerApiService.getInstance().sendCustomerSmsCode(map)
                .compose(RxTransformer.<NormalResponse>handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(iView::showLoading)
                .onErrorResumeNext(e -> {
                    // The loading indicator shown by doOnSubscribe is hidden before the error is
                    // handed off. Otherwise it would stay visible while the verification flow
                    // handles the error.
                    iView.hideLoading();
                    // Let the verification flow handle the error and resend with the params it returns
                    return VerifyTransform.onErrorYodaVerification(iView.getFragmentActivity(), e, map,
                            map1 -> sendCustomerSmsCode(map1));
                })
                .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {
                    @Override
                    public void onNext(EPassportApiResponse<NormalResponse> response) {
                        iView.hideLoading();
                        // Reached for any emitted response that passes handleResumeResult. The
                        // response body itself is not read.
                        iView.onSendCustomerSmsCodeSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        iView.hideLoading();
                        iView.onSendCustomerSmsCodeFailed(e);
                    }
                }));

        // Tracked so that onDestroy can unsubscribe it and callbacks do not reach a destroyed
        // view.
        mCompositeSubscription.add(subscription);
    }

    @Override
    public void uploadImage(final ImageUploadView view, File file) {
        // Wraps the raw file as a multipart/form-data body. It is sent as the form field "file",
        // with the file's own name as the filename.
        RequestBody requestBody = RequestBodyBuilder.build(file, "multipart/form-data");
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), requestBody);

        // This request uses plain Action1 callbacks instead of SelfSafeSubscriber. Progress is
        // shown through the given ImageUploadView rather than the presenter's loading indicator,
        // so several image slots can each show their own state.
        Subscription subscription = ManagerApiService.getInstance().uploadFile(part)
                .compose(RxTransformer.<UploadFileInfo>handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Runs at subscription time, before the upload starts on the io thread.
                        // The slot shows UPLOADING with no file yet.
                        view.updateView(ImageUploadView.State.UPLOADING, null);
                    }
                })
                .subscribe(
                        new Action1<EPassportApiResponse<UploadFileInfo>>() {
                            @Override
                            public void call(EPassportApiResponse<UploadFileInfo> response) {
                                // The presenter's view is told first, then the image slot is moved
                                // to SUCCEED with the same returned file info.
                                iView.onUploadImageSuccess(view, (response.getData()).getFile());
                                view.updateView(ImageUploadView.State.SUCCEED, (response.getData()).getFile());
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // The slot is reset to FAILED with no file, so the user can pick
                                // an image again.
                                iView.onUploadImageFailed(view, throwable);
                                view.updateView(ImageUploadView.State.FAILED, null);
                            }
                        }
                );
        mCompositeSubscription.add(subscription);
    }

    @Override
    public void submitVerifiyInfo(String accountId,
                                  String findCategory,
                                  String legalPersonName,
                                  String legalPersonIDNumber,
                                  String agentName,
                                  String agentIDNumber,
                                  int agentInterCode,
                                  String agentMobile,
                                  String smsCode,
                                  UploadFileInfo.FileInfo licenseInfo,
                                  UploadFileInfo.FileInfo changeBookInfo) {
        // This map is Object-valued, so agentInterCode is sent as an int, unlike the String-valued
        // map built for the SMS request.
        Map<String, Object> map = new HashMap<>();
        map.put("accountId", accountId);
        map.put("findCategory", findCategory);
        map.put("legalPersonName", legalPersonName);
        map.put("legalPersonIDNumber", legalPersonIDNumber);
        map.put("agentName", agentName);
        map.put("agentIDNumber", agentIDNumber);
        map.put("agentInterCode", agentInterCode);
        map.put("agentMobile", agentMobile);
        map.put("smsCode", smsCode);
        // Both file infos must be non-null here because their getters are called directly. Their
        // ids and URLs are expected to come from earlier uploadImage results.
        map.put("changeBookId", changeBookInfo.getFileId());
        map.put("changeBookUrl", changeBookInfo.getFileUrl());
        map.put("licenseId", licenseInfo.getFileId());
        map.put("licenseUrl", licenseInfo.getFileUrl());


        // This chain has no onErrorResumeNext, so every error, including one that would need
        // verification, goes straight to onSubmitVerifiyInfoFailed.
        Subscription subscription = ManagerApiService.getInstance().submitVerifiyInfo(map)
                .compose(RxTransformer.<NormalResponse>handleResumeResult())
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
                        iView.onSubmitVerifiyInfoFailed(e);
                    }
                }));

        mCompositeSubscription.add(subscription);
    }

    @Override
    public void onDestroy() {
        // Unsubscribes every tracked request. Their callbacks stop, but work already sent to the
        // server is not undone.
        mCompositeSubscription.clear();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

    }

    @Override
    public void onPause() {
    }

}
