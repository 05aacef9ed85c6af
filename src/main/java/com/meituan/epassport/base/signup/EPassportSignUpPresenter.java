/*
 * Runs the two sign-up network calls, sending the SMS code and creating the account. Each call
 * turns its arguments into a string map, executes on the io scheduler and delivers to the
 * IEPassportSignUpView on the main thread. Errors first go through
 * VerifyTransform.onErrorYodaVerification with the same map and a callback that re-issues the
 * request, so a verification step can loop back into sendSms or signUp. Every subscription is
 * added to one CompositeSubscription, which onDestroy clears.
 */
package com.meituan.epassport.base.signup;

import com.meituan.epassport.base.VerifyTransform;
import com.meituan.epassport.base.datastore.EPassportPersistUtil;
import com.meituan.epassport.base.network.EpassportBaseApiService;
import com.meituan.epassport.base.network.IEpassportBaseApi;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.NormalResponse;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.rx.AbstractSubscriber;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.base.rx.SelfSafeSubscriber;
import com.meituan.epassport.base.rx.TokenMapper;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class EPassportSignUpPresenter implements IEPassportSignUpPresenter {

    /**
     * Holds every request subscription, including those re-issued through the verification
     * callback, so that one clear() in onDestroy stops them all.
     */
    private final CompositeSubscription mCompositeSubscription;
    private final IEPassportSignUpView signUpView;
    private final IEpassportBaseApi apiService;

    public EPassportSignUpPresenter(IEPassportSignUpView view) {
        this(view, EpassportBaseApiService.getInstance());
    }

    /**
     * Takes the API as a parameter, so a different IEpassportBaseApi can replace the shared
     * EpassportBaseApiService instance.
     */
    public EPassportSignUpPresenter(IEPassportSignUpView view, IEpassportBaseApi apiService) {
        this.mCompositeSubscription = new CompositeSubscription();
        this.signUpView = view;
        this.apiService = apiService;
    }

    @Override
    public void sendSms(int interCode, String phone) {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", phone);
        map.put("interCode", String.valueOf(interCode));
        sendSms(map);
    }

    /**
     * showLoading is paired with hideLoading on each path: the error resume, onNext and onError. A
     * resumed error that then fails again therefore hides the loading twice.
     */
    private void sendSms(Map<String, String> map) {
        signUpView.showLoading();
        mCompositeSubscription.add(apiService.sendSignUpSmsCode(map)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(e -> {
                    signUpView.hideLoading();
                    // The retry callback calls back into sendSms with the map it is given, which
                    // shows loading again and adds a new subscription.
                    return VerifyTransform.onErrorYodaVerification(signUpView.getFragmentActivity(), e, map, map1 -> sendSms(map1));
                })
                .subscribe(new SelfSafeSubscriber(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {
                    @Override
                    public void onNext(EPassportApiResponse<NormalResponse> baseResponse) {
                        signUpView.hideLoading();
                        signUpView.onSendSmsSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        signUpView.hideLoading();
                        signUpView.onSendSmsFailed(e);
                    }
                })));
    }


    /**
     * Defaults the verify type to "SMS" and the external channel to an empty string through the
     * longer overloads.
     */
    @Override
    public void signUp(int interCode, String phone, String captcha) {
        signUp(interCode, phone, captcha, "SMS");
    }

    @Override
    public void signUp(int interCode, String phone, String captcha, String verifyType) {
        signUp(interCode, phone, captcha, verifyType, "");
    }

    @Override
    public void signUp(int interCode, String phone, String captcha, String verifyType, String extChannel) {
        Map<String, String> map = new HashMap<>();
        map.put("interCode", String.valueOf(interCode));
        map.put("mobile", phone);
        map.put("smsCode", captcha);
        map.put("verifyType", verifyType);
        map.put("extChannel", extChannel);
        signUp(map);
    }

    /**
     * showLoading runs before the request is built, and hideLoading runs on each path, mirroring
     * sendSms.
     */
    private void signUp(Map<String, String> map) {
        signUpView.showLoading();
        mCompositeSubscription.add(apiService.accountSignUp(map)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .map(TokenMapper.map())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(e -> {
                    signUpView.hideLoading();
                    // On retry the same map, possibly changed by the verification step, is sent
                    // again through signUp.
                    return VerifyTransform.onErrorYodaVerification(signUpView.getFragmentActivity(), e, map, map1 -> signUp(map1));
                })
                .subscribe(new SelfSafeSubscriber(new AbstractSubscriber<EPassportApiResponse<TokenBaseModel>>() {
                    @Override
                    public void onNext(EPassportApiResponse<TokenBaseModel> tokenBaseModelBaseResponse) {
                        signUpView.hideLoading();
                        // The account is persisted before the view is told, so code run from
                        // onSignUpSuccess can already read it.
                        EPassportPersistUtil.setAccount(tokenBaseModelBaseResponse.getData());
                        signUpView.onSignUpSuccess(tokenBaseModelBaseResponse.getData());
                    }

                    @Override
                    public void onError(Throwable e) {
                        signUpView.hideLoading();
                        signUpView.onSignUpFailed(e);
                    }
                })));
    }

    /**
     * Left empty, so pausing does not cancel requests; only onDestroy does.
     */
    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        // clear() unsubscribes every pending request, while the composite stays usable for later
        // requests.
        mCompositeSubscription.clear();
    }

    /**
     * Visibility changes have no effect on requests.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {

    }


}
