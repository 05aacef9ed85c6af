// Stand-in for the older EPassport SDK's account login presenter: sends the form to the account server (through the offline ApiHelper stand-in) and hands the account, or the error, back to the page and the host's login callback.
package com.meituan.epassport.modules.login.presenter;

import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.base.BaseSchedulerProvider;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.libcore.network.ApiHelper;
import com.meituan.epassport.modules.login.AccountLoginContract;
import com.meituan.epassport.modules.login.model.AccountLoginInfo;
import com.meituan.epassport.network.RxTransformer;
import com.meituan.epassport.network.errorhanding.BizExceptionHandler;
import com.meituan.epassport.network.errorhanding.ErrorEnvelope;

import rx.subscriptions.CompositeSubscription;

public class AccountLoginPresenter implements AccountLoginContract.Presenter {

    private final AccountLoginContract.View view;
    private final BaseSchedulerProvider schedulerProvider;
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public AccountLoginPresenter(AccountLoginContract.View view, BaseSchedulerProvider schedulerProvider) {
        this.view = view;
        this.schedulerProvider = schedulerProvider;
    }

    @Override
    public void doLoginWithAccount(AccountLoginInfo loginInfo) {
        view.showProgress(true);
        subscriptions.add(ApiHelper.getInstance().loginWithAccount(loginInfo.createPostMap())
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> {
                    view.showProgress(false);
                    if (response.getData() != null) {
                        view.saveAccountInfo(response.getData());
                        EPassportSDK.ILoginCallback callback = AccountGlobal.INSTANCE.getLoginCallback();
                        if (callback != null && view instanceof android.support.v4.app.Fragment) {
                            callback.onLoginSuccess(((android.support.v4.app.Fragment) view).getActivity(), response.getData());
                        }
                    }
                }, throwable -> {
                    view.showProgress(false);
                    ErrorEnvelope envelope = new ErrorEnvelope();
                    envelope.setErrorMessage(BizExceptionHandler.handleException(throwable).getMessage());
                    view.uploadErrorEnvelope(envelope);
                    EPassportSDK.ILoginCallback callback = AccountGlobal.INSTANCE.getLoginCallback();
                    if (callback != null && view instanceof android.support.v4.app.Fragment) {
                        callback.onLoginFailure(((android.support.v4.app.Fragment) view).getActivity(), throwable);
                    }
                }));
    }

    @Override
    public void unSubscribe() {
        subscriptions.clear();
    }
}
