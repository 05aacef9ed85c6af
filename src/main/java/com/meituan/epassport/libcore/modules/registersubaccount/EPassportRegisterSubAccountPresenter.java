/*
 * Builds the sub-account sign-up request from the view's input plus the SDK login token and the
 * account part type. It sends the request on an IO thread and reports the outcome back to the view
 * on the main thread. Every request's subscription goes into one CompositeSubscription, which
 * onDestroy cancels.
 */
package com.meituan.epassport.libcore.modules.registersubaccount;

import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.libcore.modules.base.ErrorTransform;
import com.meituan.epassport.libcore.network.ApiHelper;
import com.meituan.epassport.network.RxTransformer;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

@SuppressWarnings("unchecked")
public class EPassportRegisterSubAccountPresenter implements IEPassportRegisterSubAccountPresenter {


    private IEPassportRegisterSubAccountView mRegisterSubAccountView;
    /**
     * Once unsubscribed in onDestroy, this composite also cancels any subscription added later,
     * including a retry.
     */
    private CompositeSubscription mSubscription = new CompositeSubscription();

    public EPassportRegisterSubAccountPresenter(IEPassportRegisterSubAccountView view) {
        mRegisterSubAccountView = view;
    }


    @Override
    public void signUpSubAccount(String login, String password, int interCode, String mobile, String name) {
        Map<String, String> params = new HashMap<>();
        params.put("login", login);
        params.put("password", password);
        params.put("login_token", EPassportSDK.getInstance().getToken(mRegisterSubAccountView.getFragmentActivity()));
        params.put("interCode", String.valueOf(interCode));
        params.put("mobile", mobile);
        params.put("name", name);
        params.put("part_type", String.valueOf(AccountGlobal.INSTANCE.getAccountParams().getPartType()));

        signUpSubAccount(params);
    }

    /**
     * Kept as a separate overload that takes the finished map, so the error path can call it again
     * with the same parameters.
     */
    final void signUpSubAccount(Map<String, String> params) {
        mSubscription.add(ApiHelper.getInstance().signUpSub(params)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(throwable -> ErrorTransform.onErrorYodaVerification(mRegisterSubAccountView.getFragmentActivity(),
                        throwable, params, this::signUpSubAccount))
                .subscribe(subAccountInfoBizApiResponse -> {
                    mRegisterSubAccountView.onRegisterSubAccSuccess(subAccountInfoBizApiResponse.getData());

                }, e -> {
                    mRegisterSubAccountView.onRegisterSubAccFailed(e);
                }));
    }

    @Override
    public void onDestroy() {
        mSubscription.unsubscribe();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

    }

    @Override
    public void onPause() {

    }
}
