/*
 * Sends the password-reset request for the reset step and reports loading and the outcome back to
 * its view. The request runs on the IO scheduler and results are delivered on the main thread.
 * Every subscription is tracked so that onDestroy can cancel the ones still pending.
 */
package com.meituan.epassport.manage.modifypassword.forgot;

import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.ParamsManager;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ModifyForgotResetPasswordPresenter implements IModifyForgotResetPasswordPresenter {

    private final CompositeSubscription compositeSubscription = new CompositeSubscription();
    private final IModifyForgotResetPasswordView iView;

    public ModifyForgotResetPasswordPresenter(IModifyForgotResetPasswordView iView) {
        this.iView = iView;
    }

    @Override
    public void resetPassword(int smsInterCode, String phone, String password) {
        // The body carries the login from the SDK manager, the part type from the required params,
        // and the new password. The SMS code in it is read from the activity-scoped ViewModel
        // through the view's activity.
        Map<String, String> map = new HashMap<>();
        map.put("login", EPassportSdkManager.getLogin());
        map.put("partType", "" + ParamsManager.INSTANCE.getRequiredParams().getPartType());
        map.put("partKey", "0");
        map.put("smsCode", EPassportModifyForgotPasswordActivity.getSmsCode(iView.getFragmentActivity()));
        map.put("password", password);

        Subscription subscription = ManagerApiService.getInstance().findPasswordResetPassword(map)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(iView::showLoading)
                .subscribe(response -> {
                    // Both the success and the error branch hide the loading indicator before
                    // reporting, so it never stays on after a result.
                    this.iView.hideLoading();
                    this.iView.onResetPasswordSuccess();
                }, e -> {
                    this.iView.hideLoading();
                    this.iView.onResetPasswordFailed(e);
                });
        compositeSubscription.add(subscription);
    }

    @Override
    public void onDestroy() {
        // clear unsubscribes every tracked request but leaves the composite usable for later adds.
        compositeSubscription.clear();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

    }

    @Override
    public void onPause() {

    }
}
