/*
 * Turns the view's input into request parameter maps for sending an SMS code and for sign-up, runs
 * each request through ApiHelper on the io scheduler, and reports the result to the view on the
 * main thread. Loading is shown before every request and hidden on both the success and the error
 * path. Every subscription is added to one CompositeSubscription, and onDestroy unsubscribes it so
 * that no result reaches the view afterwards; a subscription added to it after that point is
 * unsubscribed at once.
 */
package com.meituan.epassport.libcore.modules.register;

import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.libcore.modules.base.ErrorTransform;
import com.meituan.epassport.libcore.network.ApiHelper;
import com.meituan.epassport.network.RxTransformer;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class EPassportRegisterPresenter implements IEPassportRegisterPresenter {

    private CompositeSubscription mCompositeSubscription;
    private IEPassportRegisterView mRegisterView;

    public EPassportRegisterPresenter(IEPassportRegisterView registerView) {
        mCompositeSubscription = new CompositeSubscription();
        this.mRegisterView = registerView;
    }

    @Override
    public void sendSms(int interCode, String phone) {
        Map<String, String> map = new HashMap<>();
        map.put("verify_event", "5");
        // part_type comes from the global account parameters, so it is the same for the SMS
        // request and the sign-up request.
        map.put("part_type", "" + AccountGlobal.INSTANCE.getAccountParams().getPartType());
        map.put("mobile", phone);
        map.put("intercode", String.valueOf(interCode));
        sendSms(map);
    }

    /**
     * Also the entry point for a retry: the error handler below calls it again with a map, so a
     * retried request shows loading and is tracked in the same way.
     */
    final void sendSms(Map<String, String> registerMap) {
        mRegisterView.showLoading();
        mCompositeSubscription.add(
                ApiHelper.getInstance().sendSmsCode(registerMap)
                        .compose(RxTransformer.handleResumeResult())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorResumeNext(t -> {
                            // The error, the original map and a retry callback go to
                            // ErrorTransform.onErrorYodaVerification. The observable it returns
                            // replaces the failed stream, so whatever it emits or fails with
                            // reaches the subscribe handlers below.
                            mRegisterView.hideLoading();
                            return ErrorTransform.onErrorYodaVerification(mRegisterView.getFragmentActivity(),
                                    t, registerMap, map -> sendSms(map));
                        })
                        .subscribe(
                                apiResult -> {
                                    mRegisterView.hideLoading();
                                    mRegisterView.onSendSmsSuccess();
                                }, throwable -> {
                                    mRegisterView.hideLoading();
                                    mRegisterView.onSendSmsFailed(throwable);
                                }));
    }

    @Override
    public void register(String userName, int interCode, String mobile, String mobileCode, String password) {
        Map<String, String> map = new HashMap<>();
        map.put("login", userName);
        map.put("password", password);
        map.put("mobile", mobile);
        map.put("intercode", String.valueOf(interCode));
        map.put("sms_code", mobileCode);
        map.put("part_type", "" + AccountGlobal.INSTANCE.getAccountParams().getPartType());

        register(map);
    }

    /**
     * Unlike sendSms there is no onErrorResumeNext, so every failure goes straight to
     * onRegisterFailed.
     */
    private void register(Map<String, String> registerMap) {

        mRegisterView.showLoading();
        mCompositeSubscription.add(ApiHelper.getInstance().signUpV2(registerMap)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userBizApiResponse -> {
                    mRegisterView.hideLoading();
                    // The response's data is passed to the view as the new User.
                    mRegisterView.onRegisterSuccess(userBizApiResponse.getData());
                }, throwable -> {
                    mRegisterView.hideLoading();
                    mRegisterView.onRegisterFailed(throwable);
                }));
    }

    /**
     * Does nothing, so a request keeps running while the fragment is paused or hidden; only
     * onDestroy stops it.
     */
    @Override
    public void onPause() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {

    }

    @Override
    public void onDestroy() {
        mCompositeSubscription.unsubscribe();
    }
}
