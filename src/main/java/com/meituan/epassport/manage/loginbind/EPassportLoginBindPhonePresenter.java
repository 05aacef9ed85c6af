/*
 * Turns the bind screen's actions into manager API calls and reports each outcome back through the
 * view interface. verifyPhone and bindMobile first build a string map, then pass it to a private
 * overload that runs the request. The request runs on the io scheduler and delivers results on the
 * main thread, showing loading on subscribe and hiding it on every exit. On error,
 * VerifyTransform.onErrorYodaVerification gets the same map and a reference to that private
 * overload, and the Observable it returns replaces the failed stream. All requests share one
 * CompositeSubscription with the fragment's view bindings.
 */
package com.meituan.epassport.manage.loginbind;

import android.content.Intent;

import com.meituan.epassport.base.VerifyTransform;
import com.meituan.epassport.base.login.model.AccountInfoNew;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.NormalResponse;
import com.meituan.epassport.base.rx.AbstractSubscriber;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.base.rx.SelfSafeSubscriber;
import com.meituan.epassport.manage.network.IManagerApi;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public final class EPassportLoginBindPhonePresenter implements IEPassportLoginBindPhonePresenter {

    private final IEPassportLoginBindPhoneView mBindPhoneView;
    private final IManagerApi iManagerApi;

    /**
     * Handed to the fragment through getSubscription. clear() unsubscribes everything held but,
     * unlike unsubscribe(), leaves the composite able to accept new additions.
     */
    private final CompositeSubscription mSubscription = new CompositeSubscription();

    public EPassportLoginBindPhonePresenter(IEPassportLoginBindPhoneView view) {
        // Uses the ManagerApiService singleton by default; the second constructor takes any
        // IManagerApi instead.
        this(view, ManagerApiService.getInstance());
    }

    public EPassportLoginBindPhonePresenter(IEPassportLoginBindPhoneView view, IManagerApi iManagerApi) {
        mBindPhoneView = view;
        this.iManagerApi = iManagerApi;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Nothing to do
    }

    @Override
    public void onPause() {
        // Nothing to do
    }

    @Override
    public void onDestroy() {
        mSubscription.clear();
    }

    public CompositeSubscription getSubscription() {
        return mSubscription;
    }

    @Override
    public void initBindInfo(Intent intent) {
        // A missing extra yields null, which is passed through unchanged. The view's
        // onInitBindInfo skips the tips text when the account is null.
        AccountInfoNew accountInfoNew = (AccountInfoNew) intent.getSerializableExtra("INTENT_KEY_ACCOUNT_INFO");
        String accountToken = intent.getStringExtra("INTENT_KEY_ACCOUNT_TOKEN");
        mBindPhoneView.onInitBindInfo(accountInfoNew, accountToken);
    }

    @Override
    public void verifyPhone(int interCode, String phone) {
        Map<String, String> postMap = new HashMap<>();
        // The code is sent as a decimal string, e.g. 86 becomes "86".
        postMap.put("interCode", String.valueOf(interCode));
        postMap.put("mobile", phone);
        verifyPhone(postMap);
    }

    private void verifyPhone(Map<String, String> postMap) {
        mSubscription.add(iManagerApi.sendBindSmsCode(postMap)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(mBindPhoneView::showLoading)
                .onErrorResumeNext(e -> {
                    // Loading is hidden before the error is handed on, because the returned
                    // Observable may start a separate verification step. Its eventual value or
                    // error reaches the subscriber below.
                    mBindPhoneView.hideLoading();
                    return VerifyTransform.onErrorYodaVerification(mBindPhoneView.getFragmentActivity(), e, postMap, this::verifyPhone);
                })
                .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {
                    @Override
                    public void onNext(EPassportApiResponse<NormalResponse> passportApiResponse) {
                        // Each success or error path hides loading first, then notifies the view.
                        mBindPhoneView.hideLoading();
                        mBindPhoneView.onSendSMSSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mBindPhoneView.hideLoading();
                        mBindPhoneView.onSendSMSException(e);
                    }
                })));
    }

    @Override
    public void bindMobile(String token, int interCode, String phone, String smsCaptcha) {
        Map<String, String> postMap = new HashMap<>();
        postMap.put("token", token);
        postMap.put("interCode", String.valueOf(interCode));
        postMap.put("mobile", phone);
        postMap.put("smsCode", smsCaptcha);
        // verifyType is always "SMS", matching the code the user typed.
        postMap.put("verifyType", "SMS");
        bindMobile(postMap);
    }

    private void bindMobile(Map<String, String> postMap) {
        mSubscription.add(iManagerApi.mobileBind(postMap)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(mBindPhoneView::showLoading)
                .onErrorResumeNext(e -> {
                    mBindPhoneView.hideLoading();
                    return VerifyTransform.onErrorYodaVerification(mBindPhoneView.getFragmentActivity(), e, postMap, this::bindMobile);
                })
                .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {
                    @Override
                    public void onNext(EPassportApiResponse<NormalResponse> response) {
                        mBindPhoneView.hideLoading();
                        // The view receives the code and number as the strings stored in the map,
                        // not the original int.
                        mBindPhoneView.onBindPhoneSuccess(postMap.get("interCode"), postMap.get("mobile"));
                    }

                    @Override
                    public void onError(Throwable e) {
                        mBindPhoneView.hideLoading();
                        mBindPhoneView.onBindPhoneException(e);
                    }
                })));
    }

    @Override
    public void skipBind() {
        // Skipping makes no request; it only forwards to the view, which asks its callback or
        // finishes the activity.
        mBindPhoneView.onSkipBind();
    }
}
