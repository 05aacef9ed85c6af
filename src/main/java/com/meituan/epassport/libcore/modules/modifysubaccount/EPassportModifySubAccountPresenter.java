/*
 * Presenter that loads a sub-account's details and sends edits to it over the network, reporting
 * results to the attached view. Every request runs on the IO scheduler, delivers on the Android
 * main thread, and is wrapped by showLoading and hideLoading calls on the view. All edit variants
 * build a string map holding "id" and the current "login_token", add only the fields they are
 * given, and pass it to the one package-private sender. Every subscription goes into one composite
 * so that onDestroy can cancel all in-flight requests together.
 */
package com.meituan.epassport.libcore.modules.modifysubaccount;

import android.text.TextUtils;

import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.libcore.modules.base.ErrorTransform;
import com.meituan.epassport.libcore.network.ApiHelper;
import com.meituan.epassport.libcore.network.bean.SubAccountBean;
import com.meituan.epassport.network.RxTransformer;
import com.meituan.epassport.network.model.BizApiResponse;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class EPassportModifySubAccountPresenter implements IEPassportModifySubAccountPresenter {

    private IEPassportModifySubAccountView mModifySubAccountView;
    /**
     * Holds every request this presenter starts. Once onDestroy unsubscribes it, RxJava
     * unsubscribes anything added later straight away, so calls made after destruction never reach
     * the view.
     */
    private CompositeSubscription mSubscription = new CompositeSubscription();

    public EPassportModifySubAccountPresenter(IEPassportModifySubAccountView view) {
        mModifySubAccountView = view;
    }

    @Override
    public void onPause() {
        // do nothing
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // do nothing
    }

    @Override
    public void querySubAccountInfo(String userId) {
        // The token is looked up from the SDK on each call, using the view's activity, rather than
        // being cached in the presenter.
        String loginToken = EPassportSDK.getInstance().getToken(mModifySubAccountView.getFragmentActivity());
        querySubAccountInfo(loginToken, userId);
    }

    /**
     * Public overload for callers that already hold a token. The view gets the loading state first
     * and loses it on either outcome.
     */
    public void querySubAccountInfo(String loginToken, String userId) {
        mModifySubAccountView.showLoading();
        mSubscription.add(ApiHelper.getInstance()
                .querySubAccInfo(loginToken, userId)
                .compose(RxTransformer.<SubAccountBean.BizAcctInfoTOBean>handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BizApiResponse<SubAccountBean.BizAcctInfoTOBean>>() {
                    @Override
                    public void call(BizApiResponse<SubAccountBean.BizAcctInfoTOBean> response) {
                        mModifySubAccountView.hideLoading();
                        // Passes the response payload to the view exactly as returned, after the
                        // RxTransformer step has handled the result.
                        mModifySubAccountView.onQuerySubAccInfoSuccess(response.getData());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mModifySubAccountView.hideLoading();
                        mModifySubAccountView.onQuerySubAccInfoFailed(throwable);
                    }
                })
        );
    }

    @Override
    public void modifySubAccountName(String userId, String name) {
        Map<String, String> params = new HashMap<>();
        params.put("id", userId);
        params.put("login_token", EPassportSDK.getInstance().getToken(mModifySubAccountView.getFragmentActivity()));
        params.put("name", name);
        modifySubAccount(params);
    }

    @Override
    public void modifySubAccountPassword(String userId, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("id", userId);
        params.put("login_token", EPassportSDK.getInstance().getToken(mModifySubAccountView.getFragmentActivity()));
        params.put("password", password);
        modifySubAccount(params);
    }

    @Override
    public void modifySubAccountPhone(String userId, int interCode, String mobile) {
        Map<String, String> params = new HashMap<>();
        params.put("id", userId);
        params.put("login_token", EPassportSDK.getInstance().getToken(mModifySubAccountView.getFragmentActivity()));
        // The int country code is sent as its decimal string, so interCode 1 becomes "1".
        params.put("interCode", String.valueOf(interCode));
        params.put("mobile", mobile);
        modifySubAccount(params);
    }

    @Override
    public void modifySubAccount(String userId, String name, String password, int interCode, String mobile) {
        Map<String, String> params = new HashMap<>();
        params.put("id", userId);
        params.put("login_token", EPassportSDK.getInstance().getToken(mModifySubAccountView.getFragmentActivity()));
        if (!TextUtils.isEmpty(name)) {
            params.put("name", name);
        }
        if (!TextUtils.isEmpty(password)) {
            params.put("password", password);
        }
        // The phone pair is sent only as a whole: with interCode 0 or an empty mobile, neither
        // "interCode" nor "mobile" is added. For example, interCode 1 with mobile "" leaves the
        // map with just id and login_token, plus any name or password.
        if (0 != interCode && !TextUtils.isEmpty(mobile)) {
            params.put("interCode", String.valueOf(interCode));
            params.put("mobile", mobile);
        }

        modifySubAccount(params);
    }

    @Override
    public void modifySubAccount(String userId, String account, String name, String password, int interCode, String mobile) {
        Map<String, String> params = new HashMap<>();
        params.put("id", userId);
        params.put("login_token", EPassportSDK.getInstance().getToken(mModifySubAccountView.getFragmentActivity()));
        // The account value is sent under the key "login". Like the other optional fields, it is
        // left out when null or empty, so the server only receives fields that are set.
        if (!TextUtils.isEmpty(account)) {
            params.put("login", account);
        }

        if (!TextUtils.isEmpty(name)) {
            params.put("name", name);
        }
        if (!TextUtils.isEmpty(password)) {
            params.put("password", password);
        }
        if (0 != interCode && !TextUtils.isEmpty(mobile)) {
            params.put("interCode", String.valueOf(interCode));
            params.put("mobile", mobile);
        }

        modifySubAccount(params);
    }

    /**
     * Shared sender for every modify variant. The map is final because the error handler captures
     * it and hands it back to ErrorTransform, together with this method.
     */
    final void modifySubAccount(final Map<String, String> params) {
        mModifySubAccountView.showLoading();
        mSubscription.add(ApiHelper.getInstance()
                .modifySub(params)
                .compose(RxTransformer.<Void>handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(throwable -> {
                    mModifySubAccountView.hideLoading();
                    return ErrorTransform.onErrorYodaVerification(mModifySubAccountView.getFragmentActivity(),
                            throwable, params, EPassportModifySubAccountPresenter.this::modifySubAccount);
                })
                .subscribe(new Action1<BizApiResponse<Void>>() {
                    @Override
                    public void call(BizApiResponse<Void> response) {
                        mModifySubAccountView.hideLoading();
                        mModifySubAccountView.onModifySubAccSuccess();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mModifySubAccountView.hideLoading();
                        mModifySubAccountView.onModifySubAccFailed(throwable);
                    }
                })
        );
    }

    @Override
    public void onDestroy() {
        // Cancels all pending requests so that no callback reaches a view that has been torn down.
        mSubscription.unsubscribe();
    }
}
