/*
 * Runs the account-login request behind adding an account and reports the outcome to
 * IEPassportAddAccountView. request builds one Rx chain: the API call on io, then an error path
 * through VerifyTransform. Next come TokenMapper and a save of the related account on io, and
 * finally delivery on the main thread through SelfSafeSubscriber. Every subscription goes into a
 * CompositeSubscription that onDestroy clears.
 */
package com.meituan.epassport.manage.addaccount;

import com.meituan.epassport.base.VerifyTransform;
import com.meituan.epassport.base.datastore.EPassportPersistUtil;
import com.meituan.epassport.base.network.EpassportBaseApiService;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.rx.AbstractSubscriber;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.base.rx.SelfSafeSubscriber;
import com.meituan.epassport.base.rx.TokenMapper;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class EPassportAddAccountPresenter implements IEPassportAddAccountPresenter {

    private IEPassportAddAccountView iView;

    private CompositeSubscription compositeSubscription;

    public EPassportAddAccountPresenter(IEPassportAddAccountView iView) {
        this.compositeSubscription = new CompositeSubscription();
        this.iView = iView;
    }

    @Override
    public void addAccount(String account, String password) {
        Map<String, String> params = new HashMap<>();
        // The form values are sent under the keys login and password.
        params.put("login", account);
        params.put("password", password);
        request(params);
    }

    private void request(Map<String, String> params) {
        Subscription subscription = EpassportBaseApiService.getInstance()
                .accountLogin(params)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(throwable -> {
                    iView.hideLoading();
                    // The retry callback calls request again with the map it receives, so a
                    // retried login starts a new chain whose subscription joins the same
                    // composite.
                    return VerifyTransform.onErrorYodaVerification(iView.getFragmentActivity(), throwable, params, result -> request(result));
                })
                .observeOn(Schedulers.io())
                .map(TokenMapper.map())
                .filter(tokenResponse -> {
                    EPassportPersistUtil.saveRelatedAccount(tokenResponse.getData());
                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<TokenBaseModel>>() {
                    @Override
                    public void onNext(EPassportApiResponse<TokenBaseModel> tokenResponse) {
                        // Both paths hide loading before reporting, so the spinner never outlives
                        // the request.
                        iView.hideLoading();
                        iView.onAddAccountSuccess(tokenResponse.getData());
                    }

                    @Override
                    public void onError(Throwable e) {
                        iView.hideLoading();
                        iView.onAddAccountFailed(e);
                    }
                }));
        compositeSubscription.add(subscription);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        // Cancels every pending request chain, including retries started by the verification
        // callback.
        compositeSubscription.clear();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

    }
}
