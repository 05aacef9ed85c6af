/*
 * Drives the SMS check for resetting the password of the account signed in to the SDK. It loads
 * that account's info, sends a code, then verifies the code the user entered. Each request runs on
 * the io scheduler and reports to the view on the main thread. The view's loading state is hidden
 * on both success and failure. Every subscription goes into one CompositeSubscription, which
 * onDestroy clears so that no later result reaches the view. A send that fails with a verification
 * error is handed to VerifyTransform, whose callback can run the same send again without showing
 * loading.
 */
package com.meituan.epassport.manage.modifypassword.forgot;

import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.ParamsManager;
import com.meituan.epassport.base.VerifyTransform;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.manage.customer.find.byaccount.FindCustomerAcctByAcctPresenter;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ModifyForgotVerifySmsPresenter extends FindCustomerAcctByAcctPresenter
        implements IModifyForgotVerifySmsPresenter {

    /**
     * Holds every request this presenter starts. clear() in onDestroy unsubscribes them and,
     * unlike unsubscribe(), still lets the composite accept requests added later.
     */
    private final CompositeSubscription compositeSubscription = new CompositeSubscription();

    private final IModifyForgotVerifySmsView iView;

    public ModifyForgotVerifySmsPresenter(IModifyForgotVerifySmsView iView) {
        // The same view also goes to the superclass, and this field keeps it typed as
        // IModifyForgotVerifySmsView for the SMS callbacks.
        super(iView);
        this.iView = iView;
    }


    @Override
    public void getPhoneInfo() {
        // Posts the SDK's access token and shows loading when the request is subscribed. On
        // success only the bizAccount part of the response data reaches the view.
        Subscription subscription = ManagerApiService.getInstance()
                .getCurrentAccountInfo(EPassportSdkManager.getToken())
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(iView::showLoading)
                .subscribe(response -> {
                    iView.hideLoading();
                    iView.onGetPhoneInfoSuccess(response.getData().getBizAccount());
                }, throwable -> {
                    iView.hideLoading();
                    iView.onGetPhoneInfoFailed(throwable);
                });

        compositeSubscription.add(subscription);
    }

    @Override
    public void sendSms(int smsCodeType, String phone) {
        HashMap<String, String> params = new HashMap<>();
        // partType comes from the SDK's required params, partKey is the fixed string "0" and login
        // is the signed-in account. verifySms sends these same three fields along with the code.
        params.put("partType",
                String.valueOf(ParamsManager.INSTANCE.getRequiredParams().getPartType()));
        params.put("partKey",
                "0");
        params.put("login", EPassportSdkManager.getLogin());
        // true shows loading for this first attempt. Only the retry started after verification
        // passes false.
        sendSMSCaptcha(params, true);
    }

    private void sendSMSCaptcha(Map<String, String> params, boolean showLoading) {
        Subscription subscription = ManagerApiService.getInstance().findPasswordSendSms(params)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(throwable -> {
                    // Loading is hidden before control passes to VerifyTransform, which receives
                    // the same params map. Its callback starts sendSMSCaptcha again as a new,
                    // separately tracked subscription.
                    iView.hideLoading();
                    // On a verification error, retry sending once the verification has passed
                    return VerifyTransform.onErrorYodaVerification(
                            iView.getFragmentActivity(),
                            throwable,
                            params,
                            param -> sendSMSCaptcha(params, false));
                })
                .doOnSubscribe(() -> {
                    // The retry passes false, so the indicator hidden in the error handler is not
                    // shown a second time.
                    if (showLoading) {
                        iView.showLoading();
                    }
                })
                .subscribe(response -> {
                    iView.hideLoading();
                    iView.onSendSmsSuccess();
                }, throwable -> {
                    iView.hideLoading();
                    iView.onSendSmsFailed(throwable);
                });

        compositeSubscription.add(subscription);
    }

    @Override
    public void verifySms(int smsCodeType, String phone, String smsCode) {
        Map<String, String> params = new HashMap<>();
        params.put("login", EPassportSdkManager.getLogin());
        params.put("smsCode", smsCode);
        params.put("partType",
                String.valueOf(ParamsManager.INSTANCE.getRequiredParams().getPartType()));
        params.put("partKey", "0");
        verifySms(params);
    }

    private void verifySms(Map<String, String> params) {
        // Unlike the send, an error here goes straight to onVerifySmsFailed with no extra
        // verification step, and nothing shows loading on subscribe.
        Subscription subscription = ManagerApiService.getInstance().findPasswordVerifySms(params)
                .subscribeOn(Schedulers.io())
                .compose(RxTransformer.handleResumeResult())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    iView.hideLoading();
                    iView.onVerifySmsSuccess();
                }, throwable -> {
                    iView.hideLoading();
                    iView.onVerifySmsFailed(throwable);
                });

        compositeSubscription.add(subscription);
    }


    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        // Cancels any phone-info, send or verify request still running, so none of their callbacks
        // touch the view afterwards.
        compositeSubscription.clear();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

    }

}
