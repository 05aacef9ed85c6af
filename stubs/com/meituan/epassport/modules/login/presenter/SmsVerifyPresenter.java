// Stand-in for the older EPassport SDK's SMS verification presenter: asks the account server (through the offline ApiHelper stand-in) for a code, counts 60 seconds down, and signs in with login, password and code.
package com.meituan.epassport.modules.login.presenter;

import com.meituan.epassport.base.BaseSchedulerProvider;
import com.meituan.epassport.libcore.network.ApiHelper;
import com.meituan.epassport.modules.login.SmsVerifyContract;
import com.meituan.epassport.network.RxTransformer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.subscriptions.CompositeSubscription;

public class SmsVerifyPresenter implements SmsVerifyContract.Presenter {

    private static final int COUNT_DOWN_SECONDS = 60;

    private final SmsVerifyContract.View view;
    private final BaseSchedulerProvider schedulerProvider;
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public SmsVerifyPresenter(SmsVerifyContract.View view, BaseSchedulerProvider schedulerProvider) {
        this.view = view;
        this.schedulerProvider = schedulerProvider;
    }

    private static Map<String, String> accountParams(String login, String partKey, String partType, String bgSource) {
        Map<String, String> params = new HashMap<>();
        params.put("login", login);
        params.put("part_key", partKey);
        params.put("part_type", partType);
        params.put("bg_source", bgSource);
        return params;
    }

    @Override
    public void sendSmsPassword(String login, String partKey, String partType, String bgSource) {
        subscriptions.add(ApiHelper.getInstance().sendSmsForPassword(accountParams(login, partKey, partType, bgSource))
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> {
                    view.smsAlreadySend();
                    countDown();
                }, view::loginFailed));
    }

    private void countDown() {
        subscriptions.add(Observable.interval(1, TimeUnit.SECONDS)
                .take(COUNT_DOWN_SECONDS)
                .map(tick -> COUNT_DOWN_SECONDS - 1 - tick.intValue())
                .observeOn(schedulerProvider.ui())
                .subscribe(view::countdown, throwable -> { }));
    }

    @Override
    public void verifyAndLogin(String login, String password, String smsCode, String partKey, String partType, String bgSource) {
        Map<String, String> params = accountParams(login, partKey, partType, bgSource);
        params.put("password", password);
        params.put("sms_code", smsCode);
        subscriptions.add(ApiHelper.getInstance().loginWithAccount(params)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> view.loginSuccess(response.getData()), view::loginFailed));
    }

    @Override
    public void unSubscribe() {
        subscriptions.clear();
    }
}
