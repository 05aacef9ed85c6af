/*
 * Sends the account-rename request and reports the outcome to its view. Requests are collected in
 * one CompositeSubscription that is unsubscribed in onDestroy.
 */
package com.meituan.epassport.libcore.modules.modifyaccount;

import com.meituan.epassport.libcore.network.ApiHelper;
import com.meituan.epassport.network.RxTransformer;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.utils.BizPersistUtil;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class EPassportModifyAccountPresenter implements IEPassportModifyPresenter {
    /**
     * After onDestroy this composite is unsubscribed, and RxJava then unsubscribes any later
     * additions at once, so the presenter cannot be reused.
     */
    private CompositeSubscription mSubscription = new CompositeSubscription();
    private IEPassportModifyAccountView mModifyAccountView;

    public EPassportModifyAccountPresenter(IEPassportModifyAccountView view) {
        mModifyAccountView = view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
    }


    @Override
    public void onDestroy() {
        mSubscription.unsubscribe();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void changeAccount(String newAccount) {
        Map<String, String> params = new HashMap<>();
        // The request carries a single parameter, "newlogin", holding the new account name.
        params.put("newlogin", newAccount);
        mModifyAccountView.showLoading();
        mSubscription.add(
                ApiHelper.getInstance()
                        .changeAccount(params)
                        .compose(RxTransformer.handleResumeResult())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((BizApiResponse result) -> {
                            mModifyAccountView.hideLoading();
                            // The new name is saved locally before changeSuccess, so anything
                            // reading it there already sees the change.
                            BizPersistUtil.changeAccountName(mModifyAccountView.getFragmentActivity(), newAccount);
                            mModifyAccountView.changeSuccess();
                        }, throwable -> {
                            // Both outcomes hide the loading indicator before reporting.
                            mModifyAccountView.hideLoading();
                            mModifyAccountView.changeFailed(throwable);
                        })
        );
    }

}
