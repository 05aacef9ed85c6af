/*
 * Sends the two network requests of the phone-rebind step, an SMS code request for the new number
 * and the submit of number plus code, and reports each outcome to the view. Each interface method
 * builds a parameter map and delegates to an overload taking the map. That overload runs the
 * request on an io thread, delivers results on the main thread and brackets it with showLoading
 * and hideLoading. It adds each subscription to one CompositeSubscription, which onDestroy clears.
 */
package com.meituan.epassport.manage.customerv2.bindphone;

import com.meituan.epassport.base.VerifyTransform;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.NormalResponse;
import com.meituan.epassport.base.rx.AbstractSubscriber;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.base.rx.SelfSafeSubscriber;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class FindAccountBindPhonePresenter implements IFindAccountBindPhonePresenter {
    private IFindAccountBindPhoneView iView;
    /**
     * Holds every request still running so onDestroy can cancel them together.
     */
    private final CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    public FindAccountBindPhonePresenter(IFindAccountBindPhoneView iView) {
        this.iView = iView;
    }

    @Override
    public void sendNewPhoneSmsCode(String accountId, String category, int interCode, String loginPhone) {
        Map<String, String> params = new HashMap<>();
        params.put("accountId", accountId);
        params.put("findCategory", category);
        // Every value in this map is a string; interCode 86 is sent as "86".
        params.put("interCode", String.valueOf(interCode));
        params.put("loginPhone", loginPhone);
        sendNewPhoneSmsCode(params);
    }

    private void sendNewPhoneSmsCode(Map<String, String> params) {
        final Subscription sub = ManagerApiService.getInstance()
                .sendNewPhoneSmsCode(params)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(iView::showLoading)
                .onErrorResumeNext(throwable -> {
                    // Loading is hidden before handing off; VerifyTransform receives the same
                    // params and this method as a callback, and the observable it returns replaces
                    // the failed one.
                    iView.hideLoading();
                    return VerifyTransform.onErrorYodaVerification(iView.getFragmentActivity(), throwable, params, this::sendNewPhoneSmsCode);
                })
                .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {
                    @Override
                    public void onNext(EPassportApiResponse<NormalResponse> normalResponseEPassportApiResponse) {
                        // hideLoading runs on every path; onErrorResumeNext may already have
                        // called it before onError arrives.
                        iView.hideLoading();
                        iView.onSendNewPhoneSmsCodeSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        iView.hideLoading();
                        iView.onSendNewPhoneSmsCodeFailed(e);
                    }
                }));
        mCompositeSubscription.add(sub);
    }

    @Override
    public void submitNewPhone(String accountId, String category, int interCode, String loginPhone, String smsCode, boolean resetPassword, int forceBind) {
        // Object values let resetPassword go in as a Boolean while the other fields are strings.
        Map<String, Object> params = new HashMap<>();
        params.put("accountId", accountId);
        params.put("findCategory", category);
        params.put("interCode", String.valueOf(interCode));
        params.put("loginPhone", loginPhone);
        params.put("smsCode", smsCode);
        params.put("resetPassword", resetPassword);
        // forceBind is sent as a string, "0" for UNFORCE, the same form as the "1" the fragment
        // writes for a forced resend.
        params.put("forceBind", String.valueOf(forceBind));
        submitNewPhone(params);
    }

    /**
     * Public so the fragment can resend the same map after switching it to forced binding.
     */
    public void submitNewPhone(Map<String, Object> params) {
        final Subscription sub = ManagerApiService.getInstance()
                .submitNewPhone(params)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(iView::showLoading)
                .onErrorResumeNext(throwable -> {
                    iView.hideLoading();
                    if (throwable instanceof ServerException) {
                        ServerException serverException = (ServerException) throwable;
                        // 1018: the phone is already bound to another account
                        if (serverException.code == 1018) {
                            // The view receives the request map itself, so a change it makes is
                            // seen when it passes the map back to this method.
                            iView.onCurrentAccountAlreadyBinded(params, serverException.message);
                            // Returning empty ends the stream without onNext or onError, so
                            // neither the success nor the failure callback runs for this code.
                            return Observable.empty();
                        }
                    }
                    // Any other error is passed on unchanged so onError reports it to the view.
                    return Observable.error(throwable);
                })
                .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {
                    @Override
                    public void onNext(EPassportApiResponse<NormalResponse> normalResponseEPassportApiResponse) {
                        iView.hideLoading();
                        iView.onSubmitNewPhoneSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        iView.hideLoading();
                        iView.onSubmitNewPhoneFailed(e);
                    }
                }));
        mCompositeSubscription.add(sub);
    }

    @Override
    public void onDestroy() {
        // clear unsubscribes every request but, unlike unsubscribe, leaves the composite usable
        // for later requests.
        mCompositeSubscription.clear();
    }

    /**
     * Values for the forceBind parameter: the fragment submits UNFORCE first and FORCE only after
     * the user confirms the already-bound dialog.
     */
    public interface BindPhoneType {
        // 绑定规则的选择： 0为不强制绑定，1为强制绑定
        int UNFORCE = 0;
        int FORCE = 1;
    }
}
